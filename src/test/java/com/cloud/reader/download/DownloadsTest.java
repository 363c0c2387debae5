/*
 * Exercises the ndaction download link from start to finish. setUp binds a real
 * DownloadManagerService through Robolectric, gives the stub server the book's bytes and builds
 * the task the link describes, to learn its file path. Tests run the link through NdActionHandler
 * and poll BookFileHelper.checkStatus until it gives the expected value. They then compare file
 * contents and check the dialogs and toasts shown. The last test calls the extension checks
 * directly.
 */
package com.cloud.reader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.cloud.reader.ServerTest;
import com.cloud.reader.bookread.storage.local.BookFileHelper;
import com.cloud.reader.common.DownloadAppDialogActivity;
import com.cloud.reader.zone.ndaction.ActionParams;
import com.cloud.reader.zone.ndaction.DownloadNdAction;
import com.cloud.reader.zone.ndaction.NdActionHandler;
import com.iyunyue.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DownloadsTest extends ServerTest {
	private static final String LINK = "ndaction:download(https://reader.example/files/book1.txt)?save_as_file_name=book1&file_extension=1";
	private static final byte[] BYTES = "第一章 内容".getBytes();
	private Activity activity;
	private Application app;
	private DownloadInfo task;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Binding to the service returns the real service's binder, so the handler talks to it in
		// the same process.
		DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadManagerService.class),
				service.onBind(null));
		activity = Robolectric.setupActivity(Activity.class);
		server.files.put("/files/book1.txt", BYTES);
		// The task comes from the same link, so its type, name and path match what the download
		// uses.
		task = DownloadNdAction.toDownloadTask(ActionParams.parse(LINK, "ndaction:"));
	}

	private int status() {
		return BookFileHelper.checkStatus(app, task.getType(), task.getPackageName(), task.getFilePath());
	}

	private void download() throws Exception {
		NdActionHandler.getInstance(activity).handleAction(LINK, false);
		ShadowLooper.idleMainLooper();
	}

	private void write(byte[] bytes) throws Exception {
		File file = new File(task.getFilePath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	@Test
	public void newFileDownloadsServerBytesToTaskPath() throws Exception {
		download();
		waitFor(() -> status() == 2);
		assertArrayEquals(BYTES, Files.readAllBytes(new File(task.getFilePath()).toPath()));
		// The saved path ends with the extension followed by the save-as name.
		assertTrue(task.getFilePath().endsWith(".txt_book1"));
	}

	@Test
	public void failedDownloadLeavesNothingAndCanBeTriedAgain() throws Exception {
		server.files.remove("/files/book1.txt");
		download();
		// The test waits for both conditions, so the retry starts only after the failed task has
		// left the task manager; the failed attempt must leave no file behind.
		waitFor(() -> status() == -1 && DownloadTaskManager.getInstance().isEmpty());
		assertFalse(new File(task.getFilePath()).exists());
		server.files.put("/files/book1.txt", BYTES);
		download();
		waitFor(() -> status() == 2);
		assertArrayEquals(BYTES, Files.readAllBytes(new File(task.getFilePath()).toPath()));
	}

	@Test
	public void existingFileAsksFirst() throws Exception {
		// An existing file brings up a dialog first. The negative button keeps the old bytes, and
		// the status still reads 2.
		write("old".getBytes());
		download();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.download_fileexit_label), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, status());
		assertArrayEquals("old".getBytes(), Files.readAllBytes(new File(task.getFilePath()).toPath()));

		// forget is called on the path before the second attempt, which asks again and this time,
		// after the positive button, overwrites the file.
		BookFileHelper.forget(app, task.getFilePath());
		download();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The file length is also checked, because status 2 already held for the old file.
		waitFor(() -> status() == 2 && new File(task.getFilePath()).length() == BYTES.length);
		assertArrayEquals(BYTES, Files.readAllBytes(new File(task.getFilePath()).toPath()));
	}

	@Test
	public void taskInListOnlyToasts() throws Exception {
		// With a saved task of status 3, the link only shows a toast: no dialog appears and no
		// file is written.
		task.setStatus(3);
		task.save();
		download();
		assertEquals(activity.getString(R.string.magazine_download_label), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(new File(task.getFilePath()).exists());
	}

	@Test
	public void cancelDialogConfirmCancelsAndCancelOnlyCloses() throws Exception {
		// A partial file with a saved task of status 1. In the dialog screen, the negative button
		// only closes and keeps the file; the positive button closes, deletes the file and brings
		// the status to -1.
		write("part".getBytes());
		task.setStatus(1);
		task.save();
		Intent intent = new Intent(app, DownloadAppDialogActivity.class).putExtra("type", task.getType())
				.putExtra("idstr", task.getFileName()).putExtra("path", task.getFilePath());
		DownloadAppDialogActivity screen = Robolectric.buildActivity(DownloadAppDialogActivity.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertTrue(new File(task.getFilePath()).exists());

		screen = Robolectric.buildActivity(DownloadAppDialogActivity.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertFalse(new File(task.getFilePath()).exists());
		assertEquals(-1, status());
	}

	@Test
	public void extensionChecksKnowTheListedTypes() {
		// Extension checks ignore case; for example, ".EPUB" is known, while ".doc" is not.
		assertTrue(DownloadNdAction.isKnownFileType(".EPUB"));
		assertFalse(DownloadNdAction.isKnownFileType(".doc"));
		// A .txt path is no mismatch for .epub, a .doc path is, and a .doc path with .doc is not.
		assertFalse(DownloadNdAction.isExtensionMismatch("/d/book.txt", ".epub"));
		assertTrue(DownloadNdAction.isExtensionMismatch("/d/book.doc", ".epub"));
		assertFalse(DownloadNdAction.isExtensionMismatch("/d/book.doc", ".doc"));
		// The query is dropped and the extension lowercased. A URL without an extension gives
		// ".txt" when the second argument is 1.
		assertEquals(".epub", NetworkUtil.resolveExtension("https://a.example/x/Book.EPUB?v=1", 1));
		assertEquals(".txt", NetworkUtil.resolveExtension("https://a.example/x/book", 1));
	}
}
