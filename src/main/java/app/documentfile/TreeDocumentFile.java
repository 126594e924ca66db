package app.documentfile;

import android.content.Context;
import android.net.Uri;

/**
 * A document inside a tree that the user granted through the folder picker.
 */
public class TreeDocumentFile extends DocumentFile {
  public final Context context;
  public final Uri uri;

  public TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
    super(parent);
    this.context = context;
    this.uri = uri;
  }
}
