/*
 * Lets the user write a reply to a comment, or a new comment when the intent's boolean tag is set,
 * and posts it to the action URL taken from the intent. onCreate reads the extras and then wires
 * up the views. The send button is enabled only while the text box has content, and it runs
 * submitComment, which checks the text and sends it through DataLoader. The loader callbacks
 * report back through resultHandler, which shows a toast and, on success, sends the optional
 * broadcast and closes the screen through finishHandler. Back and the toolbar arrow both go
 * through confirmExit, which asks before throwing away typed text.
 */
package com.cloud.reader.bookread.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.base.util.TextHelper;
import com.cloud.reader.BaseActivity;
import com.cloud.reader.common.ToastUtil;
import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.common.data.DataCallback;
import com.cloud.reader.common.data.DataLoader;
import com.cloud.reader.download.NetworkUtil;
import com.cloud.reader.net.PostData;
import com.cloud.reader.util.ActionUtils;
import com.iyunyue.reader.R;
import com.obnoren.dialog.alert.AlertDialogBuilder;
import com.obnoren.event.BroadcastUtil;
import com.obnoren.protocol.binary.NdActionData;

import java.net.URLEncoder;

public class ReplyCommentActivity extends BaseActivity {

    private String actionUrl;
    private String replyUsername;
    private String title;
    /**
     * Picks between comment and reply wording for the hint, title, toasts and discard dialog; it
     * stays false unless the intent's "pyh_tag" extra is true.
     */
    private boolean isComment = false;
    private View mainView;
    /**
     * Broadcast action sent after a successful post; null or empty means no broadcast is sent.
     */
    private String commentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_reply_comment);

        loadIntentData();

        initViews();

        // Read after initViews, which works because only resultHandler uses it, and resultHandler
        // runs only after a request finishes.
        commentAction = getIntent().getStringExtra("event_action_comment");
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        actionUrl = intent.getStringExtra("ndAction_url");
        replyUsername = intent.getStringExtra("ndAction_username");
        title = intent.getStringExtra("pyh_title");
        isComment = intent.getBooleanExtra("pyh_tag", false);
    }

    private void initViews() {
        mainView = findViewById(R.id.reply_comment_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        // Starts disabled; only the text watcher below turns it on.
        findViewById(R.id.send).setEnabled(false);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so a tap while offline shows a toast and never
                // starts the waiting indicator.
                if (NetworkUtil.isNetworkAvailable()) {
                    submitComment();
                } else {
                    ToastUtil.show(R.string.common_message_netConnectFail, Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        });

        EditText editText = (EditText) findViewById(R.id.editText_content);
        if (isComment) {
            editText.setHint(R.string.comment_content_hint);
            TextView titleView = (TextView) findViewById(R.id.tv_title);
            titleView.setText(R.string.label_reply_comment_pyh);
        }

        // Prefills the box with the target as "@name:" and puts the cursor after it; e.g. "bob"
        // becomes "@bob:" with the selection at 5. replyUsername is overwritten with this prefixed
        // form.
        if (!TextUtils.isEmpty(replyUsername)) {
            replyUsername = "@" + replyUsername + ":";
            editText.setText(replyUsername);
            editText.setSelection(replyUsername.length());
        }

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    ActionUtils.hideKeyboard(view);
                }
            }
        });
        // Attached after the prefill, so setting "@name:" above does not fire it and send stays
        // disabled until the user edits the text.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText again rather than using s, and enables send whenever
                // TextHelper finds the text non-empty; whitespace-only text still enables it and
                // is rejected later in submitComment.
                boolean canSubmit = !TextHelper.isEmpty(((EditText) findViewById(R.id.editText_content)).getText().toString());
                findViewById(R.id.send).setEnabled(canSubmit);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Moves focus to the send button so the text box does not start out focused.
        editText.clearFocus();
        findViewById(R.id.send).requestFocus();
    }

    /**
     * Receives the request outcome: what 0 means success, and what 1 means failure with an
     * optional server message in obj. It is created as a field during activity construction, so it
     * is bound to the main looper and its toasts and view work run there. It always hides the
     * waiting indicator first.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideWaiting();
            switch (msg.what) {
                case 0: {
                    if (isComment) {
                        ToastUtil.show(R.string.comment_successed, Gravity.CENTER, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.show(R.string.reply_successed, Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    if (!TextUtils.isEmpty(commentAction)) {
                        BroadcastUtil.sendBroadcast(ReplyCommentActivity.this, commentAction, null, true);
                    }
                    ActionUtils.hideKeyboard(mainView);
                    // RESULT_OK lets the caller see that a post succeeded; the keyboard is hidden
                    // first and the finish is delayed 200 ms through finishHandler.
                    setResult(RESULT_OK);
                    if (finishHandler != null) {
                        finishHandler.sendEmptyMessageDelayed(FINSH, 200L);
                    }
                    break;
                }

                case 1: {
                    String message = null;
                    if (msg.obj != null) {
                        message = (String) msg.obj;
                    }
                    // A null or empty obj, as sent from onError, falls back to the generic failure
                    // string for a comment or a reply.
                    if (TextUtils.isEmpty(message)) {
                        if (isComment) {
                            ToastUtil.show(R.string.comment_failed, Gravity.CENTER, Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.show(R.string.reply_failed, Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                        break;
                    }
                    ToastUtil.show(message, Gravity.CENTER, Toast.LENGTH_SHORT);
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Message code that finishHandler treats as a request to close the activity.
     */
    private final int FINSH = 2;
    /**
     * Closes the activity when it gets FINSH; every exit path in this class hides the keyboard and
     * then sends FINSH with a 200 ms delay.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINSH:
                    finish();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Checks the text, encodes it as POST fields and sends it to actionUrl; the DataLoader
     * callbacks pass the result on to resultHandler.
     */
    private void submitComment() {
        // The waiting indicator is shown before the checks, so each rejection branch below must
        // hide it again.
        if (!isWaiting()) {
            showWaiting(false, 1, true);
        }
        EditText editText = (EditText) mainView.findViewById(R.id.editText_content);
        String content = editText.getText().toString();
        // Rejects empty and whitespace-only text; e.g. "   " trims to "" and shows the minimum or
        // empty hint.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            if (isComment) {
                ToastUtil.show(R.string.comment_content_min_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.show(R.string.reply_comment_content_empty, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            hideWaiting();
        } else if (content.length() > 5000) {
            if (isComment) {
                ToastUtil.show(R.string.comment_content_max_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.show(R.string.reply_comment_content_max_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            hideWaiting();
        } else {
            byte[] postData = null;
            try {
                // Both fields are URL-encoded before PostData.encode, and the title field is sent
                // only when the intent gave a non-empty title.
                if (!TextUtils.isEmpty(title)) {
                    postData = PostData.encode(
                            new PostData.Field("content", URLEncoder.encode(content)),
                            new PostData.Field("title", URLEncoder.encode(title)));
                } else {
                    postData = PostData.encode(
                            new PostData.Field("content", URLEncoder.encode(content)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = UrlBuilder.build(actionUrl);
            DataLoader loader = new DataLoader();
            loader.load(DataLoader.RequestType.ACT, 7001, url, NdActionData.class, null, null,
                    new DataCallback<NdActionData>() {
                        @Override
                        public void onSuccess(int requestId, NdActionData data, DataLoader.RequestInfo info) {
                            // isActionNewStatus decides success; otherwise the server's message,
                            // which may be null, goes to the failure branch.
                            if (data.isActionNewStatus) {
                                resultHandler.sendEmptyMessage(0);
                            } else {
                                Message msg = resultHandler.obtainMessage(1, data.message);
                                resultHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(int requestId, int errorCode, DataLoader.RequestInfo info) {
                            // Sends no obj, so the failure toast uses the default comment or reply
                            // text.
                            resultHandler.sendEmptyMessage(1);
                        }

                    }, postData);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the system never finishes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void confirmExit() {
        boolean editTextEmpty = TextHelper.isEmpty(((EditText) findViewById(R.id.editText_content)).getText()
                .toString());
        if (!editTextEmpty) {
            showDialog(0);
        } else {
            ActionUtils.hideKeyboard(mainView);
            finishHandler.sendEmptyMessageDelayed(FINSH, 200L);
        }
    }

    /**
     * Ignores id and always builds the discard dialog. Confirm hides the keyboard and closes with
     * the same 200 ms delay, and cancel leaves the screen open.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder dialogBuilder = new AlertDialogBuilder(
                this).setTitle(R.string.hite_humoral);
        if (isComment) {
            dialogBuilder.setMessage(R.string.comment_content_back);
        } else {
            dialogBuilder.setMessage(R.string.reply_content_back);
        }
        dialogBuilder
                .setPositiveButton(R.string.common_btn_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActionUtils.hideKeyboard(mainView);
                                finishHandler.sendEmptyMessageDelayed(FINSH, 200L);
                            }
                        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return dialogBuilder.create();
    }
}
