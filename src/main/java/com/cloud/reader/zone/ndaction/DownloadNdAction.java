package com.cloud.reader.zone.ndaction;

import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.ApplicationInit;
import com.cloud.reader.bookread.storage.local.BookDirectory;
import com.cloud.reader.bookread.storage.local.BookFileHelper;
import com.cloud.reader.common.ServiceBinder;
import com.cloud.reader.common.ToastUtil;
import com.cloud.reader.download.DownloadInfo;
import com.cloud.reader.download.DownloadManagerService;
import com.cloud.reader.download.DownloadTypes;
import com.cloud.reader.download.NetworkUtil;
import com.cloud.reader.download.DownloadServiceConnection;
import com.cloud.reader.util.NumberChecker;
import com.iyunyue.reader.R;
import com.obnoren.dialog.alert.AlertDialogBuilder;

import java.io.File;
import java.util.Locale;

public class DownloadNdAction extends NdAction {

	@Override
	protected int handle(WebView webView, ActionParams params) {
		// The WebView is not needed; both entry points end in the same params-only path.
		return handle(params, false);
	}

	@Override
	protected int handle(ActionParams params, boolean justHandle) {
		super.handle(params, justHandle);
		downloadOrConfirm(params);
		// Always returns 0, whatever path downloadOrConfirm took.
		return 0;
	}

	public static ActionParams createParams(boolean downloadAction, String url, String saveFileName,
			int fileType, String bookId, int status, String packageName,
			int installState) {

		// The action is set to "download" only when downloadAction is true; otherwise it stays as
		// parsed from the empty string.
		ActionParams params = new ActionParams("");

		if (downloadAction) {
			// set action
			params.setAction("download");
		}

		params.put("save_as_file_name", saveFileName);
		params.put("file_extension", Integer.toString(fileType));
		params.put("book_id", bookId);
		params.setUrl(url);
		params.setSourceId(status);
		params.put("packagename", packageName);
		params.put("install_state", Integer.toString(installState));

		return params;
	}

	public static DownloadInfo toDownloadTask(ActionParams params) {
		DownloadInfo task = new DownloadInfo();
		// set save_as_file_name
		String saveAsFileName = lastPathSegment(params.get("save_as_file_name"));
		task.setSaveFileName(saveAsFileName);

		// set url
		task.addUrl(params.getUrl());
		task.addUrl(params.getAltUrl());

		// set packageName
		task.setPackageName(params.get("packagename"));

		// set install state
		String installState = params.get("install_state");
		// The install state is applied only when it is all digits; "-1" or an empty value leaves
		// the DownloadInfo default.
		if (!TextUtils.isEmpty(installState)
				&& TextUtils.isDigitsOnly(installState)) {
			task.setInstallState(Integer.parseInt(installState));
		}

		// set bookId
		task.setBookId(params.get("book_id"));

		// set fileType
		String extension = params.get("file_extension");
		// The extension parameter may hold a numeric type code or a textual extension. A number
		// sets the type and replaces the extension with DownloadInfo.extensionOf of that type;
		// text is kept and the type is derived from it.
		if (NumberChecker.isInt(extension)) {
			int fileType = Integer.parseInt(extension);
			task.setFileType(fileType);
			extension = DownloadInfo.extensionOf(fileType);
		} else {
			int type = DownloadInfo.typeOf(extension);
			task.setFileType(type);
		}
		task.setExtension(extension);

		// set fileName
		String fileName = extension + "_" + saveAsFileName;
		task.setFileName(fileName);

		// set filePath
		String filePath = BookFileHelper.getLocalPath(
				ApplicationInit.instance, task.getType(),
				task.getPackageName());
		// Falls back to the DownloadInfo default path when the helper gives no local path.
		if (TextUtils.isEmpty(filePath)) {
			filePath = task.getDefaultPath();
		}
		// The extension is resolved from the URL only when a URL exists and no action type was
		// given.
		if (!TextUtils.isEmpty(params.getUrl())
				&& TextUtils.isEmpty(params.getType())) {
			String true_extension = NetworkUtil.resolveExtension(params.getUrl(), task.getType());
			if (!TextUtils.isEmpty(true_extension)) {
				int dotPos = filePath.lastIndexOf('.');
				int slashPos = filePath.lastIndexOf(File.separator);
				// The resolved extension is appended when the path has no dot, when its last dot
				// sits in a directory name (e.g. "/sd/a.b/file"), or when isExtensionMismatch
				// reports the current suffix as wrong.
				if (dotPos < 0 || dotPos < slashPos
						|| dotPos >= 0
						&& dotPos < filePath.length()
						&& isExtensionMismatch(filePath, true_extension)) {
					filePath += true_extension;
				}
			}
		}
		task.setFilePath(filePath);
		return task;
	}

	private static String lastPathSegment(String name) {
		// Null stays null. Both '/' and '\\' count as separators, so "..\\x" gives "x".
		if (name == null) {
			return null;
		}
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String segment = sep >= 0 ? name.substring(sep + 1) : name;
		// "." and ".." become empty so the saved name cannot refer to the current or parent
		// directory; "a/.." yields "".
		if (".".equals(segment) || "..".equals(segment)) {
			return "";
		}
		return segment;
	}

	public static boolean isExtensionMismatch(String fileName, String mappedType) {
		boolean extensionMismatch = false;
		// True only when both strings are non-empty, the suffix after the last dot is missing or
		// not a known type, and the name does not already end with mappedType ignoring case. For
		// example "book" with ".txt" is a mismatch.
		if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mappedType)) {
			int dotIndex = fileName.lastIndexOf('.');
			if ((dotIndex == -1 || !isKnownFileType(fileName.substring(dotIndex)))
					&& !fileName.toLowerCase(Locale.getDefault()).endsWith(
							mappedType.toLowerCase(Locale.getDefault()))) {
				extensionMismatch = true;
			}
		}
		return extensionMismatch;
	}

	public static boolean isKnownFileType(String fileType) {
		if (!TextUtils.isEmpty(fileType)) {
			// The lowercased suffix, dot included, is compared with entries of R.array.list_file.
			// The loop starts at index 1, so the first entry never matches, and entries are
			// compared as stored.
			String[] strs = ApplicationInit.instance.getResources().getStringArray(R.array.list_file);
			if ((strs != null) && (strs.length > 0)) {
				for (int i = 1, len = strs.length; i < len; ++i) {
					if (fileType.toLowerCase(Locale.getDefault()).equals(strs[i])) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private void downloadOrConfirm(final ActionParams params) {
		final DownloadInfo info = toDownloadTask(params);
		File file = new File(info.getFilePath());
		// Book directories are prepared before the status check and any download.
		BookDirectory.prepare(getActivity());
		int state = BookFileHelper.checkStatus(getActivity(), info.getType(), info.getPackageName(),
				info.getFilePath());
		// These states never use the download service: local-library types download through
		// NetworkUtil, and every other type only gets a toast.
		if (state == 0
				|| state == 1
				|| state == 3) {
			boolean isAudioType = DownloadTypes.isLocalLibrary(info.getType());
			if (isAudioType) {
				ToastUtil.show(R.string.tts_local_library_download_toast);
				NetworkUtil.download(getActivity(), info);
			} else {
				ToastUtil.show(R.string.magazine_download_label);
			}
		} else if (state == 2 && file.exists()
				&& info.getStatus() != 1) {
			// Type 17 gets a toast, type 18 gets no prompt, and all other types ask whether to
			// download again. Confirm re-downloads; cancel keeps the file and records it through
			// updateAndSave.
			if (info.getType() == 17) {
				ToastUtil.show(R.string.addshelfbookhasexist);
			} else if (info.getType() == 18) {
				// this type gets no prompt
			} else {
				// 出现下载界面
				AlertDialogBuilder builder = new AlertDialogBuilder(
						getActivity());

				builder.setTitle(R.string.hite_humoral);
				builder.setMessage(R.string.download_fileexit_label);
				builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDownloadService(info);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						updateAndSave(info);
					}
				});
				builder.create().show();
			}
		} else {
			// Outside the listed states, an existing file gets the same type-based prompt, and a
			// missing file downloads straight away.
			if (file.exists()
					&& info.getStatus() != 1) {
				if (info.getType() == 17) {
					ToastUtil.show(R.string.addshelfbookhasexist);
				} else if (info.getType() == 18) {
					// this type gets no prompt
				} else {
					// 出现下载界面
					AlertDialogBuilder builder = new AlertDialogBuilder(
							getActivity());

					builder.setTitle(R.string.hite_humoral);
					builder.setMessage(R.string.download_fileexit_label);
					builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startDownloadService(info);
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							updateAndSave(info);
						}
					});
					builder.create().show();
				}
			} else {
				startDownloadService(info);
			}
		}
	}

	private void startDownloadService(final DownloadInfo info) {
		if (DownloadTypes.isLocalLibrary(info.getType())) {
			ToastUtil.show(R.string.tts_local_library_download_toast);
		}
		DownloadServiceConnection callback = new DownloadServiceConnection() {
			@Override
			public void onConnected() {
				try {
					// The task is only added once the service is connected; a RemoteException is
					// logged and that task is lost.
					getService().addTask(info);
				} catch (RemoteException e) {
					DebugLog.e(e);
				}
			}
		};
		// The bind uses the application context rather than the activity.
		Context context = getActivity().getApplicationContext();
		ServiceBinder connector = ServiceBinder.getInstance();
		connector.bind(context, DownloadManagerService.class, null, callback,
				Context.BIND_AUTO_CREATE, true);
	}

	private void updateAndSave(final DownloadInfo info) {
		// Status 2 is written into the info and saved both through BookFileHelper and the
		// DownloadInfo itself.
		info.setStatus(2);
		BookFileHelper.saveInfo(getActivity(), info);
		info.save();
	}
}
