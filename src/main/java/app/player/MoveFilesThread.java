/*
 * Moves a batch of local files into a folder picked through the storage access framework, off the
 * UI thread. Each file is copied into a newly created document under a free name, and the source
 * is deleted only after the copy's streams have closed. The loop stops at the first failure or
 * when the shared job is cancelled, and the job object carries the running count and any error.
 * Afterwards the progress overlay is removed, the completion callback runs, and any error message
 * goes to BaseView.runBackgroundTask.
 */
package app.player;

import app.documentfile.AppUtils;
import app.documentfile.TreeDocumentFile;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.activity.HostActivity;
import app.settings.theme.BaseView;

import com.callelin.soundrecorderpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class MoveFilesThread extends Thread
{
	public final MoveTask job;
	public final Runnable onDone;

	@Override
	public void run()
	{
		// A null file array ends the run with an error before any folder lookup.
		if(job.files == null) job.error = BaseView.getString(R.string.err_no_files_to_move);
		else
		{
			HostActivity activity = BaseView.getActivity();

			Uri uri = job.destUri;

			// get a document URI for the chosen tree, used to make the DocumentFile object for the folder
			String docId = DocumentsContract.getTreeDocumentId(uri);
			// A document URI inside the tree points at a subfolder, so its own id replaces the
			// tree's root id.
			if(DocumentsContract.isDocumentUri(activity, uri)) docId = DocumentsContract.getDocumentId(uri);
			uri = DocumentsContract.buildDocumentUriUsingTree(uri, docId);
			TreeDocumentFile folder = new TreeDocumentFile(null, activity, uri);

			for(File src : job.files)
			{
				if(job.cancelled) break;

				String originalName = src.getName();
				String name = originalName;

				// find a name that is not yet used in the folder
				while(folder.findFile(name) != null)
				{
					// Each attempt derives the next candidate from both the original name and the
					// last rejected one, until the folder has no file by that name.
					name = AppUtils.nextFileName(originalName, name);
				}

				// create the destination file in the folder
				Context context = folder.context;
				Uri dstUri = null;

				try
				{
					dstUri = DocumentsContract.createDocument(context.getContentResolver(), folder.uri, "*/*", name);
				}
				catch(Exception ex)
				{
					// reported below as a failed create
				}

				TreeDocumentFile dst = dstUri != null ? new TreeDocumentFile(folder, folder.context, dstUri) : null;

				if(dst != null)
				{
					try
					{
						try(FileInputStream fis = new FileInputStream(src);
								OutputStream os = BaseView.getActivity().getContentResolver().openOutputStream(dst.uri))
						{
							AppUtils.copyStream(fis, os);
						}

						// The delete runs only after the try-with-resources block has closed both
						// streams, and a failed delete is reported as a failed move.
						if(!src.delete()) throw new Exception();
						job.moved ++;
						job.updateProgress();
					}
					catch(Exception ex)
					{
						job.error = BaseView.getString(R.string.err_move_failed);
					}
				}
				else
				{
					job.error = BaseView.getString(R.string.err_file_create_failed);
				}

				if(job.error != null)
				{
					break;
				}
			}
		}

		BaseView.removeOverlay(job.dialog);

		// The callback runs after the overlay is gone, whether or not an error occurred.
		onDone.run();

		if(job.error != null) BaseView.runBackgroundTask(job.error, null);
	}

	public MoveFilesThread(MoveTask job, Runnable onDone)
	{
		this.job = job;
		this.onDone = onDone;
	}
}
