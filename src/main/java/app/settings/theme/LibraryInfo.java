package app.settings.theme;

import java.util.Vector;

/**
 * The app's version, build time and the libraries it uses, as the About screen shows them.
 */
public class LibraryInfo {
	public static String version;
	public static long buildTime;
	public static final Vector<String> libraries = new Vector<>();

	public static void setVersion(String version, long buildTime) {
		LibraryInfo.version = version;
		LibraryInfo.buildTime = buildTime;
	}

	public static void addLibrary(String library) {
		libraries.add(library);
	}
}
