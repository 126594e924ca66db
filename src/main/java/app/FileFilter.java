package app;

/**
 * A filter for file lists; AppUtils.filterByExtension applies it.
 */
public interface FileFilter {
}
