package com.cloud.reader.navi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.base.log.DebugLog;
import com.cloud.reader.AboutActivity;
import com.cloud.reader.ApplicationInit;
import com.cloud.reader.ClickStat;
import com.cloud.reader.app.AccountHelper;
import com.cloud.reader.bookshelf.usergrade.UserCardActivity;
import com.cloud.reader.common.UrlBuilder;
import com.cloud.reader.common.sign.SignStateHelper;
import com.cloud.reader.home.HomeTaskManager;
import com.cloud.reader.setting.SettingEx;
import com.cloud.reader.util.ActionUtils;
import com.cloud.reader.zone.account.AccountVerifier;
import com.cloud.reader.zone.account.InputPhoneNumberActivity;
import com.cloud.reader.zone.account.LoginHelper;
import com.cloud.reader.zone.ndaction.NdActionHandler;
import com.cloud.reader.zone.personal.PersonalUrls;
import com.cloud.reader.zone.personal.prefs.HintFlagStore;
import com.iyunyue.reader.R;
import com.obnoren.app.EventBusFragment;
import com.obnoren.event.BroadcastUtil;
import com.obnoren.event.EventReceiver;
import com.obnoren.event.EventRegisterType;
import com.obnoren.protocol.binary.NdActionData;
import com.obnoren.protocol.binary.NdPersonalData;
import com.obnoren.protocol.binary.SlideRecommandData;
import com.obnoren.protocol.client.ImageLoader;
import com.obnoren.protocol.client.ProtocolClient;
import com.obnoren.protocol.client.ProtocolListener;
import com.obnoren.protocol.client.parser.ResponseParser;
import com.obnoren.utils.AppInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class NaviFragment extends EventBusFragment {

    /**
     * True from the moment a recommendation request starts until it fails. It stays true after a
     * successful response, so requestRecommand() fetches at most once per fragment instance.
     */
    private final AtomicBoolean mInitRecommand = new AtomicBoolean(false);

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {

    }

    private NaviCallback mNaviCallback;

    public void setNaviCallback(NaviCallback callback) {
        mNaviCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navi, container, false);
    }

    private View mMenuHeader;

    private ListView mMenuListview;
    private RecommendAdapter recommendAdapter;

    // Consumes all touches on the menu header.
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Every branch runs only when isClickAllowed returns true for this view's hash code
            // with 1000 as its second argument. Otherwise the click is dropped.
            if (ActionUtils.isClickAllowed(v.hashCode(), 1000)) {
                switch (v.getId()) {
                    case R.id.feedback:
                        AccountVerifier.getInstance().verify(getActivity(), new AccountVerifier.LoginCallback() {
                            @Override
                            public void onLoggedIn() {
                                final String sid = ActionUtils.getSessionId();
                                NdActionHandler.openFeedback(getActivity(), sid, null);
                            }
                        });
                        break;
                    case R.id.avatar:
                        // Entries guarded by perData do nothing until one personal-data response
                        // has succeeded.
                        if(perData != null){
                            openUserCard();
                        }
                        break;
                    case R.id.pay_layout:
                        ClickStat.report(getActivity(), 40001, "侧边栏_充值");
                        AccountVerifier.getInstance().verify(getActivity(), new AccountVerifier.LoginCallback() {
                            @Override
                            public void onLoggedIn() {
                                NdActionHandler.getInstance(getActivity()).handleRecharge();
                            }
                        });
                        break;
                    case R.id.sign_layout:
                        if (perData != null) {
                            ClickStat.report(getActivity(), 40002, "侧边栏_签到");
                            AccountVerifier.getInstance().verify(getActivity(), new AccountVerifier.LoginCallback() {
                                @Override
                                public void onLoggedIn() {
                                    HomeTaskManager.getInstance().runSignTask(getActivity(), mSignTaskCallback);
                                }
                            });
                        }
                        break;
                    case R.id.msg_layout:
                        if (perData != null) {
                            ClickStat.report(getActivity(), 40003, "侧边栏_私信");
                            if (mNaviCallback != null) {
                                mNaviCallback.transToChatMSG();
                            }
                        }
                        break;
                    case R.id.comment_layout:
                        if (perData != null) {
                            ClickStat.report(getActivity(), 40004, "侧边栏_评论");
                            AccountVerifier.getInstance().verify(getActivity(), new AccountVerifier.LoginCallback() {
                                @Override
                                public void onLoggedIn() {
                                    // The badge is hidden and the red dot recomputed before the
                                    // entry is opened. If no matching comment entry was found,
                                    // nothing opens.
                                    setVisibility(commentHintNum, View.GONE);
                                    updateShelfRed();
                                    if (commentEntry != null) {
                                        NdActionHandler.getInstance(getActivity()).handleAction(commentEntry.data, false);
                                    }
                                }
                            });
                        }
                        break;
                    case R.id.account_layout:
                        if (perData != null) {
                            // The flag is set only on the first account click. After that,
                            // updateUserView keeps the account hint hidden on every refresh.
                            if(!HintFlagStore.hasFlag(getContext(), "sliding_menu")){
                                HintFlagStore.setFlag(getContext(), "sliding_menu");
                                setVisibility(accountHintNum, View.GONE);
                                updateShelfRed();
                            }
                            ClickStat.report(getActivity(), 40005, "侧边栏_账户");
                            openUserCard();
                        }
                        break;
                    case R.id.setting_layout:
                        ClickStat.report(getActivity(), 40006, "侧边栏_设置");
                        Intent intentSetting = new Intent(getActivity(), SettingEx.class);
                        getActivity().startActivity(intentSetting);
                        break;
                    case R.id.update_ver:
                        Intent intentAbout = new Intent(getActivity(), AboutActivity.class);
                        getActivity().startActivity(intentAbout);
                        break;
                    case R.id.binding:
                        if (perData != null) {
                            AccountVerifier.getInstance().verify(getActivity(), new AccountVerifier.LoginCallback() {

                                @Override
                                public void onLoggedIn() {
                                    Intent intent = new Intent(getActivity(), InputPhoneNumberActivity.class);
                                    intent.putExtra("checktype", "1");
                                    intent.putExtra("bindLocationId", "1004");
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                        break;
                    case R.id.retry:
                        // Switches back to the loading text before retrying. showUserLoginFail()
                        // reverses this if the login fails again.
                        if (retry != null) {
                            retry.setVisibility(View.INVISIBLE);
                        }
                        if (account != null) {
                            account.setText(R.string.slide_memu_user_loading);
                            account.setVisibility(View.VISIBLE);
                        }
                        if (mNaviCallback != null) {
                            mNaviCallback.retryAutoLogin();
                        }
                        break;
                    case R.id.panel_account:
                        if (perData != null) {
                            ActionUtils.openUrl(getActivity(), perData.coinUrl);
                        }
                        break;
                    case R.id.gift_account:
                        if (perData != null) {
                            ActionUtils.openUrl(getActivity(), perData.giftHintUrl);
                        }
                        break;
                }
            }

        }
    };

    private HomeTaskManager.SignTaskCallback mSignTaskCallback = new HomeTaskManager.SignTaskCallback() {
        @Override
        public void onSignSuccess(NdActionData data) {
            updateShelfRed();
        }

        @Override
        public void onSignFailed(NdActionData data) {

        }
    };

    /**
     * Login is verified on every call, so the card opens only from onLoggedIn.
     */
    private void openUserCard() {
        AccountVerifier.getInstance().verify(getActivity(), new AccountVerifier.LoginCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = new Intent(getActivity(), UserCardActivity.class);
                intent.putExtra("ptl", 1024);
                getActivity().startActivity(intent);
            }
        });
    }

    private ImageView avatar;
    private View userInfo;
    private TextView nickName;
    private TextView account;
    private TextView binding;
    private TextView retry;
    private TextView updateVersion;
    private TextView overage;
    private TextView gift_coin;
    private View updateHint;
    private TextView msgHintNum;
    private TextView commentHintNum;
    private TextView accountHintNum;
    private TextView qaHintNum;
    private TextView signHint;
    private View feedbackView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The header is inflated without a parent, because the ListView attaches it as a header
        // view.
        mMenuHeader = View.inflate(getActivity(), R.layout.navi_menu_head, null);
        mMenuHeader.setOnTouchListener(mOnTouchListener);
        avatar = (ImageView)mMenuHeader.findViewById(R.id.avatar);
        avatar.setOnClickListener(mOnClickListener);
        ImageLoader.getInstance().placeholder(R.drawable.avatar_placeholder_big).options(ImageLoader.OPTIONS).into(avatar);
        userInfo = mMenuHeader.findViewById(R.id.user_info);
        nickName = (TextView)mMenuHeader.findViewById(R.id.nick_name);
        account = (TextView) mMenuHeader.findViewById(R.id.account);
        binding = (TextView) mMenuHeader.findViewById(R.id.binding);
        binding.setOnClickListener(mOnClickListener);
        retry = (TextView) mMenuHeader.findViewById(R.id.retry);
        retry.setOnClickListener(mOnClickListener);
        mMenuHeader.findViewById(R.id.panel_account).setOnClickListener(mOnClickListener);
        overage = (TextView) mMenuHeader.findViewById(R.id.overage);
        mMenuHeader.findViewById(R.id.gift_account).setOnClickListener(mOnClickListener);
        gift_coin = (TextView) mMenuHeader.findViewById(R.id.gift_coin);
        mMenuHeader.findViewById(R.id.pay_layout).setOnClickListener(mOnClickListener);
        mMenuHeader.findViewById(R.id.sign_layout).setOnClickListener(mOnClickListener);
        signHint = (TextView) mMenuHeader.findViewById(R.id.sign_hint);
        mMenuHeader.findViewById(R.id.msg_layout).setOnClickListener(mOnClickListener);
        msgHintNum = (TextView) mMenuHeader.findViewById(R.id.msg_hint_num);
        mMenuHeader.findViewById(R.id.comment_layout).setOnClickListener(mOnClickListener);
        commentHintNum = (TextView) mMenuHeader.findViewById(R.id.comment_hint_num);
        mMenuHeader.findViewById(R.id.account_layout).setOnClickListener(mOnClickListener);
        accountHintNum = (TextView) mMenuHeader.findViewById(R.id.account_hint_num);
        mMenuHeader.findViewById(R.id.setting_layout).setOnClickListener(mOnClickListener);

        recommendAdapter = new RecommendAdapter(getActivity());
        mMenuListview = (ListView) view.findViewById(R.id.recommend_list);
        // The header is added before setAdapter, which older Android releases require.
        mMenuListview.addHeaderView(mMenuHeader);
        mMenuListview.setOnItemClickListener(onItemClickListener);
        mMenuListview.setAdapter(recommendAdapter);

        feedbackView = view.findViewById(R.id.feedback);
        feedbackView.setOnClickListener(mOnClickListener);
        qaHintNum = (TextView) view.findViewById(R.id.qa_hint_num);

        updateVersion = (TextView) view.findViewById(R.id.update_ver);
        updateVersion.setOnClickListener(mOnClickListener);
        // An empty string is passed to getVersionName, and that result fills the version label.
        updateVersion.setText(getResources().getString(R.string.slide_memu_ver, AppInfo.getVersionName(getActivity(),"")));

        updateHint = view.findViewById(R.id.update_hint);
    }

    private void setVisibility(View view,  int visibility){
        if(view != null){
            view.setVisibility(visibility);
        }
    }

    /**
     * The store is always closed, even when open() or insert() throws. Any exception is logged,
     * and false is returned.
     */
    public boolean insertRecord(long id, int type) {
        boolean result = false;
        RecordStore recordStore = null;

        try {
            recordStore = new RecordStore(getActivity());
            recordStore.open();
            result = recordStore.insert(id, type);
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (recordStore != null)
                recordStore.close();
        }

        return result;
    }

    private void updateShelfAccoutInfo(@Nullable String avatarUrl){
        if(mNaviCallback != null){
            mNaviCallback.setAvatar(avatarUrl);
        }
    }

    private void updateShelfRed() {
        if (mNaviCallback != null) {
            mNaviCallback.showHintRed(hasHint());
        }
    }

    private void showBindWizard(){
        if (mNaviCallback != null) {
            mNaviCallback.showBindWizard();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // commentTitle must be loaded before any personal data arrives, because setCommentInfo
        // compares against it.
        commentTitle = getResources().getString(R.string.label_reply_comment_pyh);
        // Any of the three actions triggers the same refetch. The action and data are not read.
        registerEventReceiver(true, "event.key.user", EventRegisterType.CREATE_DESTROY, mEventReceiver, "ACTION_CHANGE_USER_MESSAGE", "ACTION_DELETE_USER_MESSAGE", "ACTION_SESSION_CHANGED");
    }

    private EventReceiver mEventReceiver = new EventReceiver() {
        @Override
        public void onEvent(String on, String action, Bundle data) {
            pullUserData(true);
        }
    };

    public final void pullUserData(boolean isPreCache) {
        // When the user is not logged in, nothing is requested and the views keep their current
        // state.
        if (LoginHelper.isLoggedIn()) {
            String url = PersonalUrls.buildUrl(1001, null);
            ProtocolClient.getInstance().request(url, AccountHelper.getAccount(), new ResponseParser(NdPersonalData.class), this.mPersonalDataListener, isPreCache, true);
        }
    }


    private NdPersonalData perData;

    private ProtocolListener<NdPersonalData> mPersonalDataListener = new ProtocolListener<NdPersonalData>() {
        @Override
        public void onError(String url, Object tag, Exception e) {
            updateUserView(null);
        }

        @Override
        public void onSuccess(String url, Object tag, Date cacheExpired, NdPersonalData pdata, boolean isFromCache) {
            updateUserView(pdata);
        }
    };

    private void updateUserView(NdPersonalData pdata) {
        // Responses can arrive after the fragment is detached. getContext() and the views must not
        // be used then.
        if (isAdded()) {
            // Only a non-null response with resultState 10000 replaces perData. On an error or any
            // other state, the previous perData stays, even if it is null, but the sign hint and
            // red dot are still refreshed.
            if (pdata != null && pdata.resultState == 10000) {
                perData = pdata;
                PersonalDataHolder.getInstance().setPersonalData(perData);

                ImageLoader.getInstance().load(perData.userHeadImgUrl).options(ImageLoader.OPTIONS).into(avatar);
                updateShelfAccoutInfo(perData.userHeadImgUrl);
                setVisibility(account, View.INVISIBLE);
                setVisibility(retry, View.INVISIBLE);
                // User info is shown when a phone is bound, or when an account is bound and a
                // password is set. Otherwise the binding prompt is shown, and the wizard callback
                // fires on every successful refresh.
                if(LoginHelper.hasBoundPhone() || (LoginHelper.hasBoundAccount() && LoginHelper.hasSetPassword())) {
                    setVisibility(binding, View.INVISIBLE);
                    setVisibility(userInfo, View.VISIBLE);
                }else{
                    setVisibility(binding, View.VISIBLE);
                    setVisibility(userInfo, View.INVISIBLE);
                    showBindWizard();
                }
                if(this.nickName != null){
                    this.nickName.setText(perData.nickName);
                }
                if (overage != null) {
                    overage.setText(String.valueOf((int) perData.userPandaCoin));
                }
                if (gift_coin != null) {
                    gift_coin.setText(String.valueOf((int) perData.userPandaGiftCoin));
                }
                setCommentInfo(perData.extendEntryList);
                setHintNum(commentHintNum, perData.noReadCommentCount);
                setHintNum(msgHintNum, perData.noReadCount);
                setHintNum(accountHintNum, perData.notDoTask);

                // Once the flag is set, the account hint stays hidden whatever notDoTask is.
                // setHintNum above may show it, and this hides it again.
                if (HintFlagStore.hasFlag(getContext(), "sliding_menu")) {
                    setVisibility(accountHintNum, View.GONE);
                }
                setHintNum(qaHintNum, perData.noReadQACount);
                // Sent only after every view has been updated from the new data.
                BroadcastUtil.sendBroadcast(getContext(), "ACTION_UPDATE_USER_DATA", null, true);
            }
            updateSignState();
            updateShelfRed();
        }
    }

    private String commentTitle;
    private NdPersonalData.Entry commentEntry;

    /**
     * Takes the first entry whose title equals commentTitle. If the list is null, empty or has no
     * match, commentEntry keeps its earlier value.
     */
    private void setCommentInfo(ArrayList<NdPersonalData.Entry> extendEntryList) {
        if (extendEntryList != null && !extendEntryList.isEmpty()) {
            for (int i = 0; i < extendEntryList.size(); i++) {
                NdPersonalData.Entry mEntry = extendEntryList.get(i);
                if (mEntry != null && TextUtils.equals(mEntry.title, commentTitle)) {
                    commentEntry = mEntry;
                    break;
                }
            }
        }
    }

    /**
     * Values 1 to 99 are shown as is at 12sp. Values of 100 or more show "99+" at 11sp, for
     * example 150 becomes "99+". Zero or a negative value hides the badge.
     */
    private void setHintNum(TextView hintView, int num) {
        if (hintView != null) {
            if (num > 0) {
                if (num < 100) {
                    hintView.setText(num + "");
                    hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } else {
                    hintView.setText("99+");
                    hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                }
                setVisibility(hintView, View.VISIBLE);
            } else {
                setVisibility(hintView, View.GONE);
            }
        }
    }
    /**
     * Signing counts as done when the server says so, or when signing is disabled. Before any
     * successful load, perData is null and only the second condition applies.
     */
    private boolean isSigned() {
        return (this.perData != null && this.perData.signIn)
                || !SignStateHelper.isSignEnabled();
    }

    private void updateSignState() {
        if (!isSigned()) {
            setVisibility(signHint, View.VISIBLE);
            // While unsigned, the sign badge shows "1".
            setHintNum(signHint, 1);
        } else {
            setVisibility(signHint, View.GONE);
        }
    }

    private boolean hasHint() {
        // Only these views and the recommendation list feed the shelf red dot. accountHintNum and
        // qaHintNum do not count.
        return hasViewHint(commentHintNum) || hasViewHint(msgHintNum) || hasViewHint(signHint) || hasViewHint(updateHint) || hasRecommandHint();
    }

    private boolean hasViewHint(View view) {
        // Only VISIBLE counts as a hint. setHintNum hides with GONE, and the header's other states
        // use INVISIBLE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private boolean hasRecommandHint() {
        return recommendAdapter != null && recommendAdapter.hasHint();
    }

    public final void showUserLoginFail() {
        if(account != null) {
            account.setVisibility(View.INVISIBLE);
        }
        if(retry != null) {
            retry.setVisibility(View.VISIBLE);
        }
    }

    public final void requestRecommand() {
        // compareAndSet lets only one caller start the request. Later calls return without doing
        // anything until a failure resets the flag.
        if (mInitRecommand.compareAndSet(false, true)) {
            ApplicationInit.ensureDisplayInfo();
            String url = "https://service.example/Service/Api.ashx?act=1019&resolution=" + ApplicationInit.screenResolution;
            url = UrlBuilder.build(url);
            ProtocolClient.getInstance().requestAsync(url, AccountHelper.getAccount(), new ResponseParser(SlideRecommandData.class), this.mSlideRecommandListener);
        }
    }

    private ProtocolListener<SlideRecommandData> mSlideRecommandListener = new ProtocolListener<SlideRecommandData>() {
        @Override
        public void onError(String url, Object tag, Exception e) {
            // Clearing the flag lets the next requestRecommand() call try again.
            mInitRecommand.compareAndSet(true, false);
        }

        @Override
        public void onSuccess(String url, Object tag, Date cacheExpired, SlideRecommandData sdata, boolean isFromCache) {
            if (sdata != null && sdata.resultState == 10000) {
                // hasRecommandHint() reads the adapter, so the red dot is recomputed only after
                // the new data is set.
                recommendAdapter.setData(sdata.recommandEntryList);
                recommendAdapter.notifyDataSetChanged();
                updateShelfRed();
            } else {
                // A null response or any resultState other than 10000 counts as a failure, so the
                // flag is reset here too.
                mInitRecommand.compareAndSet(true, false);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are identified by their view tag rather than position, so the header at
            // position 0 is ignored here. The header never gets a RecommandEntry tag in this
            // class.
            if (view != null && view.getTag() != null && view.getTag() instanceof SlideRecommandData.RecommandEntry) {
                SlideRecommandData.RecommandEntry entry = (SlideRecommandData.RecommandEntry) view.getTag();
                // The click is recorded and the item's hint hidden before the red dot is
                // recomputed, so the dot reflects the cleared item.
                insertRecord(entry.id, entry.type);
                setVisibility(view.findViewById(R.id.hint), View.GONE);
                updateShelfRed();
                ActionUtils.openUrl(getActivity(), entry.href);
            }
        }

    };
}
