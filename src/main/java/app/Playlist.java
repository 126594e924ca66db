package app;

import android.net.Uri;

import java.util.Vector;

/**
 * The URIs played so far, each with its display name at the same index.
 */
public class Playlist
{
	public final Vector<Uri> uris = new Vector<>();
	public final Vector<String> names = new Vector<>();
}
