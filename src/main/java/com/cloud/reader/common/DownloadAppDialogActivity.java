/*
 * Shows a confirmation dialog for cancelling one download, which is named by the type, id and path
 * intent extras. While the activity is resumed it binds to DownloadManagerService, and the
 * connection callback stores the binder in downloadManager; the activity unbinds on destroy.
 * Confirming removes the task from DownloadTaskManager, cancels it through the binder if the
 * service is already connected, and runs DownloadHelper's cancel handling. Either button then
 * closes the activity.
 */
package com.cloud.reader.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.BaseActivity;
import com.cloud.reader.bookread.tools.download.DownloadHelper;
import com.cloud.reader.download.DownloadBinder;
import com.cloud.reader.download.DownloadManagerService;
import com.cloud.reader.download.DownloadServiceConnection;
import com.cloud.reader.download.DownloadTaskManager;
import com.iyunyue.reader.R;

public class DownloadAppDialogActivity extends BaseActivity {

    private String resourceId;
    private int downloadType;
    private String filePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadType = getIntent().getIntExtra("type", 0);
        resourceId = getIntent().getStringExtra("idstr");
        filePath = getIntent().getStringExtra("path");
        // Opens the cancel dialog straight away; this activity sets no layout of its own.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.download_title);
                builder.setMessage("是否取消下载？");
                builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            // Without an id nothing is cancelled and the dialog just closes.
                            if (!TextUtils.isEmpty(resourceId)) {
                                DownloadTaskManager.getInstance().remove(resourceId);
                                // downloadManager stays null until the service connection reports
                                // connected, so an early confirm skips the binder cancel but still
                                // removes the task and runs onDownloadCanceled.
                                if (downloadManager != null) {
                                    downloadManager.cancel(downloadType, resourceId);
                                }
                                DownloadHelper.onDownloadCanceled
                                        (DownloadAppDialogActivity.this
                                                , downloadType
                                                , resourceId
                                                , filePath);
                            }
                        } catch (Exception e) {
                            // Any failure in the cancel steps is only logged, so the dismiss and
                            // finish below still run.
                            DebugLog.e(e);
                        }
                        dialog.dismiss();
                        DownloadAppDialogActivity.this.finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DownloadAppDialogActivity.this.finish();
                    }
                });

                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Binder from the download service; it is set only in onConnected.
     */
    private DownloadBinder downloadManager = null;
    /**
     * Guards binding and unbinding, so repeated onResume calls bind only once and onDestroy
     * unbinds only when a bind was made.
     */
    private boolean serviceBound;

    @Override
    protected void onResume() {
        super.onResume();

        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindDownloadService();
    }

    private void bindDownloadService() {
        if (!serviceBound) {
            ServiceBinder.getInstance().bind(getApplicationContext(),
                    DownloadManagerService.class, null,
                    serviceConnection, Context.BIND_AUTO_CREATE, true);
            serviceBound = true;
        }
    }

    private void unbindDownloadService() {
        if (serviceBound) {
            ServiceBinder.getInstance()
                    .unbind(getApplication(),
                            DownloadManagerService.class,
                            serviceConnection, !DownloadHelper.isDownloading());
            serviceBound = false;
        }
    }

    private ServiceConnection serviceConnection = new DownloadServiceConnection() {

        @Override
        public void onConnected() {
            try {
                downloadManager = getService();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    };

    /**
     * Uses the none animation for both sides of the transition, both when entering and when
     * leaving.
     */
    @Override
    protected void enterAnimation() {
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(R.anim.none, R.anim.none);
    }
}
