/*
 * Holds one download: its file name, which is also its task id, plus its path, URLs, type, status
 * and package and book details. Type codes map to the R.array.list_file entries, with index 0
 * meaning unknown. save writes the status under the file path, so filePath must be set first.
 */
package com.cloud.reader.download;

import android.text.TextUtils;

import com.cloud.reader.ApplicationInit;
import com.cloud.reader.bookread.storage.local.BookDirectory;
import com.cloud.reader.bookread.storage.local.BookFileHelper;
import com.iyunyue.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A download task. Its file type code is the index of its extension in R.array.list_file.
 */
public class DownloadInfo {
	private String saveFileName;
	private final List<String> urls = new ArrayList<String>();
	private String packageName;
	private int installState;
	private String bookId;
	private int type;
	private String extension;
	private String fileName;
	private String filePath;
	/**
	 * -1 matches BookFileHelper's "no saved status"; DownloadBinder moves it through 0, 1 and 2.
	 */
	private int status = -1;

	private static String[] extensions() {
		return ApplicationInit.instance.getResources().getStringArray(R.array.list_file);
	}

	public static String extensionOf(int type) {
		String[] list = extensions();
		// Type 0, negative types and indexes past the list all give an empty string.
		return type > 0 && type < list.length ? list[type] : "";
	}

	/** The type of an extension, with or without its dot; 0 when unknown. */
	public static int typeOf(String extension) {
		if (TextUtils.isEmpty(extension)) {
			return 0;
		}
		// Case and the leading dot are evened out first, so "TXT", "txt" and ".txt" all compare as
		// ".txt"; entry 0 is never matched.
		String ext = extension.toLowerCase(Locale.US);
		ext = ext.startsWith(".") ? ext : "." + ext;
		String[] list = extensions();
		for (int i = 1; i < list.length; i++) {
			if (list[i].equals(ext)) {
				return i;
			}
		}
		return 0;
	}

	/** Persists the task's status for its path. */
	public void save() {
		BookFileHelper.saveStatus(ApplicationInit.instance, filePath, status);
	}

	public String getDefaultPath() {
		// Joins the download folder with the file name; it does not set filePath.
		return new File(BookDirectory.getDownloadDir(), fileName).getAbsolutePath();
	}

	public void addUrl(String url) {
		// Null and empty URLs are dropped, so DownloadBinder only tries real ones.
		if (!TextUtils.isEmpty(url)) {
			urls.add(url);
		}
	}

	public List<String> getUrls() {
		// Returns the live list, not a copy; DownloadBinder iterates it on its worker thread.
		return urls;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setInstallState(int installState) {
		this.installState = installState;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getType() {
		return type;
	}

	public void setFileType(int type) {
		this.type = type;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/** Names the task: the cancel dialog's idstr. */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
