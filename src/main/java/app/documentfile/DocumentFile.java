/*
 * Looks up a direct child of a document tree by display name through the platform documents
 * provider. findFile first lists the child document IDs with one query and wraps each as a
 * TreeDocumentFile under this one. It then runs one more query per child for its display name and
 * returns the first exact, case-sensitive match, or null. Query failures are logged and treated as
 * no result.
 */
package app.documentfile;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction over a document {@link Uri}.
 */
public abstract class DocumentFile {

  /**
   * The parent argument is not stored here.
   */
  public DocumentFile(DocumentFile parent) {
  }

  /**
   * Search through a directory for a direct child with the given name.
   *
   * @param displayName name of the direct child to search for.
   * @return directory child with given name, otherwise null.
   */
  public DocumentFile findFile(String displayName) {
    // Only TreeDocumentFile instances are supported; any other subclass throws ClassCastException
    // here. displayName must be non-null whenever the directory has a child.
    TreeDocumentFile treeFile = (TreeDocumentFile) this;

    ContentResolver contentResolver = treeFile.context.getContentResolver();
    Uri uri = treeFile.uri;
    final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri,
        DocumentsContract.getDocumentId(uri));

    Cursor c = null;

    List<Uri> uris = new ArrayList<>();

    try {
      c = contentResolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null,
          null);

      // A null cursor fails here and is caught below, so the listing is simply empty.
      while (c.moveToNext()) {
        final String documentId = c.getString(0);
        final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeFile.uri, documentId);
        uris.add(documentUri);
      }
    } catch (Exception e) {
      Log.w("DocumentFile", "Failed query: " + e);
    } finally {
      AppUtils.closeQuietly(c);
    }

    Uri[] results = uris.toArray(new Uri[uris.size()]);

    DocumentFile ret[] = new DocumentFile[results.length];
    for (int i = 0; i < results.length; i++) {
      ret[i] = new TreeDocumentFile(treeFile, treeFile.context, results[i]);
    }

    for (final DocumentFile doc : ret) {
      // look up the display name of each child
      TreeDocumentFile treeDoc = (TreeDocumentFile) doc;
      Context context = treeDoc.context;
      Uri docUri = treeDoc.uri;
      ContentResolver resolver = context.getContentResolver();
      Cursor nameCursor = null;
      String name;
      try {
        nameCursor = resolver.query(docUri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null,
            null, null);
        // A missing row or a null name column leaves the name null, which never matches.
        if (nameCursor.moveToFirst() && !nameCursor.isNull(0)) {
          name = nameCursor.getString(0);
        } else {
          name = null;
        }
      } catch (Exception e) {
        Log.w("DocumentFile", "Failed query: " + e);
        name = null;
      } finally {
        AppUtils.closeQuietly(nameCursor);
      }
      if (displayName.equals(name)) {
        return doc;
      }
    }

    return null;
  }
}
