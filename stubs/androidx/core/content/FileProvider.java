package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for androidx's FileProvider, which the reachable registries do not serve: it hands out
 * content URIs for files under the app's files folder and opens them, read-only, for the app that
 * receives such a URI.
 */
public class FileProvider extends ContentProvider {

	public static Uri getUriForFile(Context context, String authority, File file) {
		String root = context.getFilesDir().getAbsolutePath();
		String path = file.getAbsolutePath();
		if (!path.startsWith(root + "/"))
			throw new IllegalArgumentException("Not in the files folder: " + path);
		// Unlike the androidx FileProvider, which names the root from its XML paths config, this
		// puts the raw path under the files folder in the URI.
		return new Uri.Builder().scheme("content").authority(authority).path(path.substring(root.length())).build();
	}

	public File getFile(Uri uri) throws FileNotFoundException {
		try {
			File root = getContext().getFilesDir().getCanonicalFile();
			File file = new File(root, uri.getPath()).getCanonicalFile();
			if (file.getPath().startsWith(root.getPath() + "/") && file.isFile())
				return file;
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode is ignored, so the file always opens read-only; androidx uses the mode.
		return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = getFile(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		cursor.addRow(new Object[] {file.getName(), file.length()});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// androidx deletes the file here; this throws instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
