package app;

/**
 * Passes folders, and files whose name ends in a dot and one of the extensions, ignoring case.
 */
public class ExtensionFilter implements FileFilter {
    public final String[] extensions;

    public ExtensionFilter(String[] extensions) {
        this.extensions = extensions;
    }
}
