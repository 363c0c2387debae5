/*
 * Tells which download types are local libraries; only TTS_LIBRARY counts.
 */
package com.cloud.reader.download;

public class DownloadTypes {
	/** The text-to-speech voice library: ".tts" in R.array.list_file. */
	public static final int TTS_LIBRARY = 8;

	public static boolean isLocalLibrary(int type) {
		return type == TTS_LIBRARY;
	}
}
