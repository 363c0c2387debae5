/*
 * Shows a reward panel for the reader: on create it requests act 1030 reward options, and on a
 * valid response builds a three-column grid of coin amounts with one cell preselected, plus a
 * custom coin field and a comment field whose hint follows the selection. A send tap, accepted at
 * most once per IDLE_TIME, resolves the coin amount, checks it against the custom item's minimum,
 * and posts the comment to the intent's ndAction URL with coin, channel and isZhengWen appended.
 * Outcomes pass through rewardHandler, which shows toasts and, on success, sets RESULT_OK and asks
 * finishHandler to close 200 ms later. mCurItemView and mCurRewardItem hold the grid selection
 * shared by the grid, the coin field's focus listener and reward(). finish broadcasts
 * commentAction, when the intent supplied one, carrying mEventArgs.
 */
package com.cloud.reader.bookread.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.reader.ApplicationInit;
import com.cloud.reader.BaseActivity;
import com.cloud.reader.ClickStat;
import com.cloud.reader.app.AccountHelper;
import com.cloud.reader.common.ToastUtil;
import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.common.data.DataCallback;
import com.cloud.reader.common.data.DataLoader;
import com.cloud.reader.download.NetworkUtil;
import com.cloud.reader.net.PostData;
import com.cloud.reader.util.ActionUtils;
import com.cloud.reader.zone.account.LoginHelper;
import com.cloud.reader.zone.ndaction.NdActionHandler;
import com.iyunyue.reader.R;
import com.obnoren.dialog.alert.AlertDialogBuilder;
import com.obnoren.event.BroadcastUtil;
import com.obnoren.protocol.binary.NdActionData;
import com.obnoren.protocol.binary.Response_1030;
import com.obnoren.protocol.binary.Response_1030.RewardItem;
import com.obnoren.protocol.client.ProtocolClient;
import com.obnoren.protocol.client.ProtocolListener;
import com.obnoren.protocol.client.parser.ResponseParser;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class ReWardActivity extends BaseActivity {

    /**
     * Intent extra holding the base URL that getUrl extends with "&" pairs, so the value is
     * expected to already carry a query part; the other two extras in initData use literal keys.
     */
    public static final String KEY_NDACTION_URL = "ndAction_url";
    private static final int MSG_REWARD_SUCCESSED = 0;
    private static final int MSG_REWARD_FAILED = 1;
    private static final int MSG_COMMENT_FINISH = 2;
    /**
     * Minimum gap in milliseconds between accepted send taps; reward() resets rewardLastClickTime
     * to 0 after a validation toast so the user can retry at once.
     */
    private static final long IDLE_TIME = 5 * 1000;

    /**
     * Read from the "is_zheng_wen" extra, default false, and sent as the iszhengwen value in both
     * the 1030 request and the reward URL.
     */
    private boolean isZhengWen;
    /**
     * mCurItemView is the grid cell currently marked selected, or null after the custom coin field
     * gains focus; it is always changed together with mCurRewardItem.
     */
    private View rewardMain,mCurItemView = null;
    private String ndActionUrl;
    private RewardItem mCurRewardItem = null;
    /**
     * Its coin is the minimum amount reward() accepts; when it is null the minimum falls back to
     * 50.
     */
    private RewardItem mCustomRewardItem = null;
    /**
     * Stays null unless a reward succeeds, so finish broadcasts null extras on a plain close and
     * an empty Bundle after success.
     */
    private Bundle mEventArgs;
    private String commentAction;
    private DataLoader mDataLoader;
    /**
     * Time of the last accepted send tap; 0 lets the next tap through immediately.
     */
    private long rewardLastClickTime = 0;

    /**
     * Handles the 1030 reward-info reply. Only resultState 10000 with checkLegal passing builds
     * the panel; a null or rejected reply goes through onError, which closes the activity so the
     * panel is never shown empty.
     */
    private ProtocolListener<Response_1030> mRewardInfoListener = new ProtocolListener<Response_1030>() {
        @Override
        public void onError(String url, Object tag, Exception e) {
            hideWaiting();
            finish();
        }

        @Override
        public void onSuccess(String url, Object tag, Date dateline, Response_1030 data, boolean isFromCache) {
            hideWaiting();
            if (data != null && data.resultState == 10000 && data.checkLegal()) {
                showToReward(data);
            }else{
                onError(url, tag, null);
            }
        }
    };

    /**
     * A tap on space is handled like the back key, so doBack's unsaved-comment check applies;
     * other ids, including panel_content before showToReward replaces its listener, do nothing.
     */
    private View.OnClickListener mOnNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.space:
                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
            }
        }
    };

    /**
     * Receives reward outcomes from ndReward's callbacks; msg.obj, when set, is the server's
     * message string and replaces the default text.
     */
    private Handler rewardHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hideWaiting();
            String message = null;
            switch (msg.what){
                case MSG_REWARD_SUCCESSED:
                    if (msg.obj != null){
                        message = (String) msg.obj;
                    }
                    if (TextUtils.isEmpty(message)){
                        ToastUtil.show(R.string.reward_successed, Gravity.CENTER, Toast.LENGTH_SHORT);
                    }else{
                        ToastUtil.show(message, Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                    BroadcastUtil.sendBroadcast(ReWardActivity.this, "ACTION_CHANGE_USER_MESSAGE", null, true);
                    // A non-null mEventArgs marks success; finish sends it along with
                    // commentAction.
                    mEventArgs = new Bundle();
                    ActionUtils.hideKeyboard(findViewById(R.id.reward_coin));
                    setResult(RESULT_OK);
                    // Closes through finishHandler after 200 ms, like the back and dialog paths,
                    // rather than calling finish directly.
                    finishHandler.sendEmptyMessageDelayed(MSG_COMMENT_FINISH, 200);
                    break;
                case MSG_REWARD_FAILED:
                    if (msg.obj != null){
                        message = (String) msg.obj;
                    }
                    if (TextUtils.isEmpty(message)){
                        Toast toast = Toast.makeText(ReWardActivity.this, R.string.reward_failed, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(ReWardActivity.this, message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // Failure keeps the activity open, and rewardLastClickTime is not reset, so a
                    // retry waits out IDLE_TIME from the last accepted tap.
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    };

    /**
     * Its only handled message closes the activity; a successful reward, doBack, the dialog's
     * confirm button and finishSpecify all post MSG_COMMENT_FINISH with a 200 ms delay.
     */
    private Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what){
                case MSG_COMMENT_FINISH:
                    finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        // initData must run first, because loadRewardData, started from initView, reads
        // isZhengWen.
        initData();

        initView();
    }

    private void initData() {
        ndActionUrl = getIntent().getStringExtra(KEY_NDACTION_URL);
        commentAction = getIntent().getStringExtra("event_action_comment");
        isZhengWen = getIntent().getBooleanExtra("is_zheng_wen", false);
    }

    private void initView() {
        rewardMain = findViewById(R.id.reward_main);

        findViewById(R.id.space).setOnClickListener(mOnNavigationClickListener);
        findViewById(R.id.panel_content).setOnClickListener(mOnNavigationClickListener);
        // The scroll panel stays invisible until showToReward has filled it.
        findViewById(R.id.panel_reward_scroll).setVisibility(View.INVISIBLE);

        loadRewardData();
    }

    private void loadRewardData() {
        // Either listener callback hides this indicator.
        showWaiting(0);

        ProtocolClient.getInstance().request(
                UrlBuilder.build("https://reader.example//service/api.ashx?act=1030&iszhengwen=" + String.valueOf(isZhengWen)),
                AccountHelper.getAccount(), new ResponseParser(Response_1030.class),
                mRewardInfoListener, true, false);
    }

    /**
     * Wires the panel to one valid 1030 reply: send and recharge buttons, focus rules between the
     * coin field, the comment field and the grid, the balance text, then the grid itself, and
     * finally reveals the scroll panel. It reads grid item showFirstPosition, so grids must hold
     * at least one item.
     */
    private void showToReward(final Response_1030 data){
        mCustomRewardItem = data.custom;
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap counts only if at least IDLE_TIME has passed since the last accepted one;
                // with taps at 0 s and 3 s only the first calls reward(), unless validation has
                // reset the time to 0.
                if (System.currentTimeMillis() - rewardLastClickTime >= IDLE_TIME) {
                    // Recorded before the network check, so an offline tap also blocks further
                    // taps for five seconds.
                    rewardLastClickTime = System.currentTimeMillis();
                    ClickStat.report(ReWardActivity.this, 20013,
                            "\u6587\u672c\u9605\u8bfb_\u8bc4\u8bba\u5165\u53e3_\u6253\u8d4f\u529f\u80fd(\u6253\u8d4f\u5b8c\u6210\u6309\u94ae)");
                    if (NetworkUtil.isNetworkAvailable()){
                        reward();
                    }else{
                        ToastUtil.show(R.string.common_message_netConnectFail, Gravity.CENTER, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recharge goes to NdActionHandler only when a login token exists.
                if (TextUtils.isEmpty(LoginHelper.getToken(ReWardActivity.this))) {
                    Toast.makeText(ReWardActivity.this, "", Toast.LENGTH_SHORT).show();
                } else {
                    NdActionHandler.getInstance(ReWardActivity.this).handleRecharge();
                }
            }
        });
        final List<RewardItem> rList = data.grids;
        int showFirstPosition = 0;
        final RewardItem customItem = data.custom;
        // preselect the second-to-last grid item
        if (rList.size() >= 2) {
            // For example, 6 items give position 4; with a single item the position stays 0.
            showFirstPosition = rList.size() - 2;
        }
        // Focusing the custom coin field drops the grid selection, so reward() falls back to no
        // amount unless one is typed; an empty comment's hint switches to the custom item's
        // description.
        findViewById(R.id.reward_coin).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mCurItemView != null) {
                        mCurItemView.setSelected(false);
                        mCurItemView = null;
                    }
                    mCurRewardItem = null;
                    final EditText commentEdit = (EditText) findViewById(R.id.editText_content);
                    if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                        commentEdit.setText("");
                        commentEdit.setHint(customItem.desc);
                    }
                }
            }
        });
        final EditText commentEdit = (EditText) findViewById(R.id.editText_content);
        commentEdit.setHint(rList.get(showFirstPosition).desc);
        // Clears the hint when an empty comment field gains focus; because getPostParams falls
        // back to the hint, a comment left empty after this posts no description.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(((EditText)v).getText().toString())){
                        commentEdit.setHint(null);
                    }
                }
            }
        });
        // While a finger is down on the comment field the enclosing ScrollView may not intercept
        // touches, so the field can scroll its own text; ACTION_UP releases the flag, and
        // returning false keeps normal EditText handling.
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        ((ScrollView)findViewById(R.id.panel_reward_scroll)).requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ScrollView)findViewById(R.id.panel_reward_scroll)).requestDisallowInterceptTouchEvent(false);
                    default:
                        break;
                }
                return false;
            }
        });
        ((TextView) findViewById(R.id.tv_balance)).setText(String.valueOf(data.coin));
        // Replaces the navigation listener set in initView: a tap on the content panel now only
        // hides the keyboard and re-lays out rewardMain, and no longer acts as back.
        findViewById(R.id.panel_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.hideKeyboard(commentEdit);
                rewardMain.requestLayout();
            }
        });
        initRewardItems(rList, showFirstPosition);
        // Full-screen windows do not resize for the soft keyboard, so the flags are cleared once
        // the content exists.
        setSoftInputAdjustResize();
        findViewById(R.id.panel_reward_scroll).setVisibility(View.VISIBLE);
    }

    /**
     * Builds rows of three weighted cells separated by dividers. Slots past the end of the list
     * are still inflated but set INVISIBLE, so a short last row keeps the same column widths. Each
     * cell's click moves the shared selection.
     */
    private void initRewardItems(List<RewardItem> rList, int showFirstPosition) {
        LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // Cleared first, so a repeated call does not stack rows.
        container.removeAllViews();
        // A remainder gets a last row of its own. For example, 7 items give 3 rows, the 7th alone.
        int count = (rList.size() + 2) / 3;

        for (int i = 0; i < count; i++) {

            LinearLayout row = new LinearLayout(this);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // 10 dp gap between rows, none above the first.
            lp2.topMargin = i > 0 ? ActionUtils.dpToPx(10.0F) : 0;
            container.addView(row, lp2);
            for (int j = 0; j < 3; j++) {
                int position = i * 3 + j;
                final RewardItem rewardItem = position < rList.size() ? rList.get(position) : null;
                View item = View.inflate(this, R.layout.item_reward, null);

                LinearLayout.LayoutParams lpAttr = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lpAttr.weight = 1;
                row.addView(item, lpAttr);

                item.setVisibility(rewardItem != null ? View.VISIBLE : View.INVISIBLE);

                //设置文字
                TextView text = (TextView) item.findViewById(R.id.text);
                // A padding cell shows 0 and carries a null item.
                text.setText(String.valueOf(rewardItem != null ? rewardItem.coin : 0));

                final View itemView = item;
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the already-selected cell does nothing. Otherwise the selection
                        // moves here, the coin field is emptied and unfocused, and any typed
                        // comment is discarded in favour of this item's description as hint.
                        if (!v.isSelected()) {
                            v.setSelected(true);
                            if (mCurItemView != null) {
                                mCurItemView.setSelected(false);
                            }
                            mCurItemView = itemView;
                            mCurRewardItem = rewardItem;
                            EditText coinEdit = (EditText) findViewById(R.id.reward_coin);
                            coinEdit.setText("");
                            coinEdit.clearFocus();
                            EditText commentEdit = (EditText) findViewById(R.id.editText_content);
                            commentEdit.clearFocus();
                            commentEdit.setText("");
                            commentEdit.setHint(rewardItem != null ? rewardItem.desc : null);
                        }
                    }
                });
                // The preselected cell is marked directly, without its click logic, so the hint
                // set in showToReward stays.
                if (position == showFirstPosition) {
                    item.setSelected(true);
                    mCurItemView = item;
                    mCurRewardItem = rewardItem;
                }
                // Dividers go only between columns, giving cell, divider, cell, divider, cell per
                // row.
                if (j < 2) {
                    View divider = View.inflate(this, R.layout.divider_reward, null);
                    row.addView(divider, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    /**
     * A typed amount wins over the grid selection; unparsable text leaves coin at 0. For example,
     * typing 30 against a minimum of 50 shows the minimum hint, while an empty field with a
     * selected item of 100 sends 100.
     */
    private void reward() {
        EditText coinEdit = (EditText) findViewById(R.id.reward_coin);
        int coin = 0;
        if (!TextUtils.isEmpty(coinEdit.getText())){
            String value = coinEdit.getText().toString();
            try {
                coin = Integer.valueOf(value);
            } catch (Exception e) {
            }
        }else if (mCurItemView != null && mCurRewardItem != null){
            coin = mCurRewardItem.coin;
        }
        int minCoin = mCustomRewardItem != null ? mCustomRewardItem.coin : 50;
        if (coin > 0) {
            if (coin >= minCoin) {
                String url = getUrl(coin);
                // Avoids showing a second indicator when one is already up.
                if (!isWaiting()) {
                    showWaiting(false, 1, true);
                }
                ndReward(url, getPostParams());
            } else {
                Toast toast = Toast.makeText(this, getString(R.string.reward_min_hint, minCoin), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                rewardLastClickTime = 0;
            }
        } else {
            Toast toast = Toast.makeText(this, R.string.reward_coin_hint, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            rewardLastClickTime = 0;
        }
    }

    /**
     * Posts data to url as request 7001. State 10000 maps to a success or failure message
     * depending on isActionNewStatus, both carrying the server text; a null ndData only hides the
     * indicator. onError sends a failure with no text, so rewardHandler shows the default failed
     * string and hides the indicator.
     */
    private void ndReward(String url, byte[] data) {
        mDataLoader = new DataLoader();
        mDataLoader.load(DataLoader.RequestType.ACT, 7001,
                url, NdActionData.class, null, null,
                new DataCallback<NdActionData>() {

                    @Override
                    public void onSuccess(int id, NdActionData ndData,
                                          DataLoader.RequestInfo newState) {
                        hideWaiting();
                        if (ndData != null) {
                            if (ndData.resultState == 10000) {
                                if (ndData.isActionNewStatus) {
                                    if (rewardHandler != null){
                                        Message msg = rewardHandler.obtainMessage(MSG_REWARD_SUCCESSED, ndData.message);
                                        rewardHandler.sendMessage(msg);
                                    }
                                }else{
                                    if (rewardHandler != null){
                                        Message msg = rewardHandler.obtainMessage(MSG_REWARD_FAILED, ndData.message);
                                        rewardHandler.sendMessage(msg);
                                    }
                                }
                            } else{
                                // Any other state shows errMsg directly. Neither handler message
                                // is sent, so the activity stays open; the waiting indicator is
                                // hidden above.
                                ToastUtil.show(ndData.errMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
                            }
                        }

                    }

                    @Override
                    public void onError(int id, int errorCode, DataLoader.RequestInfo oldState) {
                        if (rewardHandler != null){
                            rewardHandler.sendEmptyMessage(MSG_REWARD_FAILED);
                        }
                    }
                }, data);
    }

    /**
     * For example, a base ending in "?a=1" with coin 100 becomes "?a=1&coin=100&chl=" plus the
     * channel plus "&iszhengwen=false" before UrlBuilder.build.
     */
    private String getUrl(int coin){
        return UrlBuilder.build(new StringBuffer(ndActionUrl).append("&coin=").append(coin)
                .append("&chl=").append(ApplicationInit.channel).append("&iszhengwen=").append(isZhengWen).toString());
    }

    /**
     * Builds the POST body from the comment field, falling back to its hint text.
     */
    private byte[] getPostParams() {
        EditText commentEdit = (EditText) findViewById(R.id.editText_content);
        String content;
        String hint = commentEdit.getHint() != null ? commentEdit.getHint().toString() : "";
        if (!TextUtils.isEmpty(commentEdit.getText())){
            String value = commentEdit.getText().toString();
            // A blank or whitespace-only comment is replaced by the current hint, so the hint text
            // is what gets posted (empty once focus has cleared the hint).
            content = TextUtils.isEmpty(value.trim()) ? hint : value;
        }else{
            content = hint;
        }
        try {
            // The content is URL-encoded before PostData packs it as the "content" pair.
            return PostData.encode(new PostData.Field("content", URLEncoder.encode(content)));
        } catch (Exception e) {
            // An exception while packing is printed and null is returned in place of a body.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears FLAG_FULLSCREEN only when it is set, and always clears FLAG_LAYOUT_NO_LIMITS.
     */
    private void setSoftInputAdjustResize(){
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        boolean isFullScreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (isFullScreen){
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Any comment text, even whitespace, opens the confirm dialog with id 0 built by
     * onCreateDialog; an empty field closes after hiding the keyboard.
     */
    private void doBack(){
        EditText commentEdit = (EditText) findViewById(R.id.editText_content);
        String content = commentEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            showDialog(0);
        } else {
            ActionUtils.hideKeyboard(rewardMain);
            finishHandler.sendEmptyMessageDelayed(MSG_COMMENT_FINISH, 200);
        }
    }

    /**
     * Back is always consumed and routed to doBack; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                doBack();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialogBuilder(this)
                .setTitle(R.string.hite_humoral)
                .setMessage(R.string.reward_comment_content_back)
                .setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActionUtils.hideKeyboard(rewardMain);
                        finishHandler.sendEmptyMessageDelayed(MSG_COMMENT_FINISH, 200);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
    }

    @Override
    protected boolean finishSpecify() {
        ActionUtils.hideKeyboard(rewardMain);
        finishHandler.sendEmptyMessageDelayed(MSG_COMMENT_FINISH, 200);
        return true;
    }

    @Override
    protected void enterAnimation() {
        // Zero resource ids turn off the enter transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void exitAnimation() {
        // Zero resource ids turn off the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        if (!TextUtils.isEmpty(commentAction)) {
            BroadcastUtil.sendBroadcast(this, commentAction, mEventArgs, true);
        }
    }

}
