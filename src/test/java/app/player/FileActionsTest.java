/*
 * Robolectric tests that drive the file actions on the recordings list and the import on the
 * recorder settings screen, then check the files on disk, the list rows, the selection and the
 * player. Each test sets up in the same way. The recordings folder sits under the app's files dir,
 * and the Docs provider serves folders under the cache dir as documents, registered under DOCS, so
 * move and import read and write through a ContentResolver as they would against a system picker.
 * The helpers chain as a user would act: openRecordings starts the app once, select long-clicks
 * rows by name, click presses a button and returns the topmost overlay, ok confirms it, and pick
 * answers the chooser the screen started.
 */
package app.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callelin.soundrecorderpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.TestApp;
import app.activity.HostActivity;
import app.overlay.BasePopup;
import app.overlay.ErrorPopup;
import app.settings.theme.BaseView;

/**
 * Rename, delete, share, move and import, run from the screens that offer them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
	/**
	 * Authority that setUp registers Docs under; tests build document and tree URIs with it so the
	 * app's resolver calls reach Docs.
	 */
	static final String DOCS = "test.docs";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * dir is the folder the recordings list shows; tree is the folder behind document id "tree",
	 * which the move test picks as its target.
	 */
	File dir, tree;
	/**
	 * Lets openRecordings start the app only when the test has not already called start itself.
	 */
	boolean started;

	/**
	 * A documents provider as the app sees one, over folders under base; document ids are paths under
	 * it. Not a DocumentsProvider: Robolectric hands ContentResolver's 5-argument query straight to
	 * the provider, and DocumentsProvider refuses that form (the system passes it a Bundle).
	 */
	public static class Docs extends ContentProvider {
		/**
		 * Static because Robolectric constructs the provider; setUp points it at a folder under
		 * the cache dir before registering.
		 */
		static File base;

		@Override public boolean onCreate() { return true; }

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String id = DocumentsContract.getDocumentId(uri);
			// A URI ending in /children lists the folder's names and yields one row per child; any
			// other URI yields one row with an empty child name, which stands for the document
			// itself (childId becomes id).
			String[] ids = uri.getPath().endsWith("/children") ? new File(base, id).list() : new String[]{""};
			// A null projection gets the id and display name columns, the two this provider fills.
			if (projection == null) projection = new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME};
			MatrixCursor c = new MatrixCursor(projection);
			for (String child : ids) {
				File f = new File(new File(base, id), child);
				String childId = child.isEmpty() ? id : id + "/" + child;
				// Child ids are paths under base joined with "/", e.g. "tree" plus "a.wav" gives
				// "tree/a.wav", which openFile and call resolve back to files.
				c.newRow().add(Document.COLUMN_DOCUMENT_ID, childId).add(Document.COLUMN_DISPLAY_NAME, f.getName());
			}
			return c;
		}

		/**
		 * Handles only create-document: the new id is the parent id plus "/" plus the requested
		 * display name, and the empty file must not already exist, or the assertion fails. A
		 * caller moving into a tree must therefore pick a free name itself.
		 */
		@Override public Bundle call(String method, String arg, Bundle in) {
			assertEquals(DocumentsContract.METHOD_CREATE_DOCUMENT, method);
			Uri parent = in.getParcelable(DocumentsContract.EXTRA_URI);
			String id = DocumentsContract.getDocumentId(parent) + "/" + in.getString(Document.COLUMN_DISPLAY_NAME);
			try {
				assertTrue(new File(base, id).createNewFile());
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			Bundle out = new Bundle();
			out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id));
			return out;
		}

		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Maps the document id to its file under base and opens it with the mode string
			// parsed, e.g. "r" or "w".
			return ParcelFileDescriptor.open(new File(base, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		dir = new File(app.getFilesDir(), "recordings");
		dir.mkdirs();
		// Re-pointed on each run, so documents are always resolved under the current app's cache
		// dir.
		Docs.base = new File(app.getCacheDir(), "docs");
		tree = new File(Docs.base, "tree");
		tree.mkdirs();
		// Registers the provider under DOCS so the ContentResolver routes document URIs with that
		// authority to it.
		Robolectric.buildContentProvider(Docs.class).create(DOCS);
	}

	@After
	public void tearDown() {
		// Stops the player service so that none keeps running after a test.
		TestApp.stopPlayerService();
	}

	/** A WAV file of 100 ms, 8 kHz mono 16-bit; the first sample differs per name. */
	static File wav(File folder, String name) throws IOException {
		// 800 samples at 8000 Hz give the 100 ms.
		short[] samples = new short[800];
		// Only the low 8 bits of the name's hash go into the first sample, enough for byte
		// comparisons to tell files with different names apart.
		samples[0] = (short) (name.hashCode() & 0xFF);
		return TestApp.wav(new File(folder, name), 8000, 1, samples);
	}

	void start() {
		TestApp.start();
		started = true;
	}

	RecordingsActivity openRecordings() {
		if (!started) start();
		return TestApp.openRecordings();
	}

	/**
	 * Reads the name TextView of each row, in the order the list shows them.
	 */
	static List<String> names(RecordingsActivity s) {
		ViewGroup list = s.findViewById(R.id.ll_file_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
		return names;
	}

	static void select(RecordingsActivity s, String... names) {
		for (String name : names) {
			ViewGroup list = s.findViewById(R.id.ll_file_list);
			// Looks the row up by name on each pass; a name not shown gives index -1, so
			// getChildAt returns null and the long click fails.
			list.getChildAt(names(s).indexOf(name)).performLongClick();
		}
	}

	static BasePopup click(View screen, int id) {
		screen.findViewById(id).performClick();
		TestApp.idle();
		// Idles first so the click's work and any popup it opens are in place; returns null when
		// no overlay is open.
		return HostActivity.overlays.isEmpty() ? null : HostActivity.overlays.lastElement();
	}

	static void ok(BasePopup popup) {
		popup.findViewById(R.id.appbase_btn_ok).performClick();
		TestApp.idle();
	}

	static byte[] read(InputStream in) throws IOException {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream i = in) { return i.readAllBytes(); }
	}

	/** Answers the picker the screen started, as the system does, with the given result. */
	static Intent pick(String action, Intent result) {
		Activity activity = BaseView.getActivity();
		// The screen starts a chooser whose EXTRA_INTENT is the real picker; its action is
		// checked, then RESULT_OK with the given data is delivered to the activity, as the system
		// would do.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, picker.getAction());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		TestApp.idle();
		return picker;
	}

	@Test
	public void renameSelectsBaseNameAndRenamesFileListAndPlayer() throws IOException {
		File take = wav(dir, "take1.wav");
		RecordingsActivity s = openRecordings();
		select(s, "take1.wav");
		RenameDialog dlg = (RenameDialog) click(s, R.id.btn_rename);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("take1.wav", dlg.inputField.getText().toString());
		// Selection 0 to 5 covers "take1", the name without its ".wav" extension.
		assertEquals(0, dlg.inputField.getSelectionStart());
		assertEquals(5, dlg.inputField.getSelectionEnd());

		// An empty name is confirmed here and must leave the file and the list as they were.
		dlg.inputField.setText("");
		ok(dlg);
		assertTrue(take.isFile());
		assertEquals(List.of("take1.wav"), names(s));

		dlg = (RenameDialog) click(s, R.id.btn_rename);
		dlg.inputField.setText("song.wav");
		ok(dlg);
		File song = new File(dir, "song.wav");
		assertTrue(song.isFile());
		assertFalse(take.exists());
		assertEquals(List.of("song.wav"), names(s));
		// The player now points at the renamed file, not the old path.
		assertEquals(Uri.fromFile(song), s.PLAYER.getCurrentUri());
	}

	@Test
	public void failedRenameLeavesListSelectionAndPlayer() throws IOException {
		File take = wav(dir, "take1.wav");
		RecordingsActivity s = openRecordings();
		select(s, "take1.wav");
		RenameDialog dlg = (RenameDialog) click(s, R.id.btn_rename);
		// A name with a folder that does not exist makes the rename fail; the file, the list, the
		// selection and the player must all be unchanged.
		dlg.inputField.setText("no-such-folder/x.wav");
		ok(dlg);
		assertTrue(take.isFile());
		assertEquals(List.of("take1.wav"), names(s));
		assertEquals(List.of(take), RecordingsActivity.selection.files);
		assertEquals(Uri.fromFile(take), s.PLAYER.getCurrentUri());
	}

	@Test
	public void deleteAsksThenDeletesSelectionAndReleasesPlayer() throws IOException {
		File a = wav(dir, "a.wav"), b = wav(dir, "b.wav");
		wav(dir, "c.wav");
		RecordingsActivity s = openRecordings();
		select(s, "a.wav", "b.wav");
		DeleteDialog dlg = (DeleteDialog) click(s, R.id.btn_delete);
		// With two items selected, the message gives their count.
		assertEquals("Delete 2 items?", ((TextView) dlg.findViewById(R.id.appbase_tv_message)).getText().toString());
		// Cancel closes the dialog without deleting anything.
		dlg.findViewById(R.id.appbase_btn_cancel).performClick();
		TestApp.idle();
		assertTrue(HostActivity.overlays.isEmpty());
		assertTrue(a.exists() && b.exists());

		ok(click(s, R.id.btn_delete));
		assertFalse(a.exists() || b.exists());
		assertEquals(List.of("c.wav"), names(s));
		assertTrue(RecordingsActivity.selection.isEmpty());
		// Deleting the file that is loaded leaves the player with no current URI.
		assertNull(s.PLAYER.getCurrentUri());
	}

	@Test
	public void deleteRemovesFolderWithItsContent() throws IOException {
		File sub = new File(dir, "sub");
		// The wav sits two levels down, so the folder delete must go through nested content.
		wav(new File(sub, "inner"), "x.wav");
		wav(dir, "a.wav");
		RecordingsActivity s = openRecordings();
		select(s, "sub");
		DeleteDialog dlg = (DeleteDialog) click(s, R.id.btn_delete);
		// With a single item, the message names it instead of counting.
		assertEquals("Delete sub?", ((TextView) dlg.findViewById(R.id.appbase_tv_message)).getText().toString());
		ok(dlg);
		assertFalse(sub.exists());
		assertEquals(List.of("a.wav"), names(s));
	}

	@Test
	public void shareSendsContentUrisOtherAppsCanRead() throws IOException {
		File a = wav(dir, "a.wav"), b = wav(dir, "b.wav");
		RecordingsActivity s = openRecordings();
		select(s, "a.wav");
		click(s, R.id.btn_share);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared URI goes through the app's own content authority with a "recordings" path,
		// and reading it back through the resolver gives the file's exact bytes.
		assertEquals("content://com.callelin.soundrecorderpro.provider/recordings/a.wav", uri.toString());
		assertArrayEquals(Files.readAllBytes(a.toPath()), read(app.getContentResolver().openInputStream(uri)));

		// a stays selected, so selecting b makes two items and switches the action to
		// SEND_MULTIPLE; b is the second stream.
		select(s, "b.wav");
		click(s, R.id.btn_share);
		send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertArrayEquals(Files.readAllBytes(b.toPath()), read(app.getContentResolver().openInputStream(uris.get(1))));
	}

	@Test
	public void moveCopiesIntoPickedTreeUnderFreeNameAndDropsSource() throws IOException {
		File a = wav(dir, "a.wav");
		byte[] data = Files.readAllBytes(a.toPath());
		wav(dir, "b.wav");
		// tree already holds a.wav, so the moved copy has to take a free name, here a_1.wav.
		wav(tree, "a.wav");
		RecordingsActivity s = openRecordings();
		select(s, "a.wav");
		click(s, R.id.btn_move_to);
		pick(Intent.ACTION_OPEN_DOCUMENT_TREE, new Intent().setData(DocumentsContract.buildTreeDocumentUri(DOCS, "tree")));
		// The copy runs off the main thread; waits until the list shows only b.wav.
		TestApp.waitFor(() -> names(s).equals(List.of("b.wav")));
		assertFalse(a.exists());
		assertArrayEquals(data, Files.readAllBytes(new File(tree, "a_1.wav").toPath()));
		// The progress overlay has closed once the move is done.
		assertTrue(HostActivity.overlays.isEmpty());
	}

	@Test
	public void folderThatCannotBeListedShowsNoEntries() {
		start();
		// A File whose list() returns null behaves like an unreadable folder; the registry must
		// report it as a folder with 0 entries rather than fail.
		File locked = new File(dir, "locked") {
			@Override public String[] list() { return null; }
		};
		locked.mkdirs();
		AudioFileInfo info = FileRegistry.forFile(locked);
		assertTrue(info.isDirectory);
		assertEquals(0, info.entryCount);
	}

	@Test
	public void importCopiesPickedFilesIntoSaveFolderAndList() throws IOException {
		File x = wav(Docs.base, "x.wav");
		wav(Docs.base, "y.wav");
		// The save folder already holds x.wav, so the imported x lands as x_1.wav.
		wav(dir, "x.wav");
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		start();
		View main = HostActivity.currentView;
		// The first option of the main screen's menu opens RecorderSettingsView.
		main.findViewById(R.id.appbase_iv_menu).performClick();
		((ViewGroup) main.findViewById(R.id.appbase_ll_menu_options)).getChildAt(0).findViewById(R.id.appbase_btn_option).performClick();
		TestApp.idle();
		View settings = HostActivity.currentView;
		assertTrue(settings instanceof RecorderSettingsView);

		click(settings, R.id.btn_import_files);
		// The two documents come back as ClipData, the form a picker uses when it allows several
		// picks.
		ClipData clip = ClipData.newRawUri("", DocumentsContract.buildDocumentUri(DOCS, "x.wav"));
		clip.addItem(new ClipData.Item(DocumentsContract.buildDocumentUri(DOCS, "y.wav")));
		Intent result = new Intent();
		result.setClipData(clip);
		Intent picker = pick(Intent.ACTION_OPEN_DOCUMENT, result);
		assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// Import runs in the background; waits for the last file and for the progress overlay to
		// close.
		TestApp.waitFor(() -> new File(dir, "y.wav").exists() && HostActivity.overlays.isEmpty());
		assertArrayEquals(Files.readAllBytes(x.toPath()), Files.readAllBytes(new File(dir, "x_1.wav").toPath()));

		click(settings, R.id.btn_import_files_help);
		assertTrue(HostActivity.currentView instanceof ImportFilesHelpDialog);
		// Two back presses, first from the help dialog and then from settings, before the list is
		// opened.
		BaseView.getActivity().onBackPressed();
		BaseView.getActivity().onBackPressed();
		TestApp.idle();
		// Sorted, because the test checks only which names the list holds, not their order.
		assertEquals(List.of("x.wav", "x_1.wav", "y.wav"), names(openRecordings()).stream().sorted().toList());
	}

	@Test
	public void copyPicksFreeDirectChildNamesAndCountsOnlyCopiedFiles() throws Exception {
		start();
		File a = wav(Docs.base, "a.wav");
		wav(dir, "a.wav");
		wav(dir, "a_1.wav");
		CopyTask task = new CopyTask();
		task.destDir = dir;
		// gone.wav has no file under base, so opening it fails and only the first copy can
		// succeed.
		task.uris = new Uri[]{DocumentsContract.buildDocumentUri(DOCS, "a.wav"), DocumentsContract.buildDocumentUri(DOCS, "gone.wav")};
		// "../a.wav" must land as a direct child of destDir. a.wav and a_1.wav are taken, so the
		// next free name is a_2.wav.
		task.names = new String[]{"../a.wav", "b.wav"};
		task.total = 2;
		task.dialog.show();
		boolean[] finished = {false};
		// The callback sets the flag when the thread has handled every entry.
		new CopyThread(task, () -> { finished[0] = true; }).start();
		// One overlay stays open: the error popup for the document that could not be read.
		TestApp.waitFor(() -> finished[0] && HostActivity.overlays.size() == 1);

		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(dir, "a_2.wav").toPath()));
		// Nothing is written outside destDir, and no b.wav is created for the failed copy.
		assertFalse(new File(app.getFilesDir(), "a.wav").exists() || new File(dir, "b.wav").exists());
		assertEquals(1, task.copied);
		// The dialog shows copied over total, so only the successful copy counts.
		assertEquals("1 / 2", task.dialog.messageView.getText().toString());
		assertTrue(HostActivity.overlays.lastElement() instanceof ErrorPopup);
	}
}
