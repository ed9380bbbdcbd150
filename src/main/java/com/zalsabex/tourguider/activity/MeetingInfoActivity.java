/*
 * Shows one meeting's details in a tall header above its guest list. It lets the user book a car
 * for selected unassigned guests, open itinerary changes for assigned guests, and share the
 * meeting to social platforms. initData sends three independent requests (share URL, meeting
 * details, unassigned guests), whose callbacks fill mShareUrl, mCurrentMeetingInfo with
 * mApplicantNum, and the guest list in whatever order they return. Scrolling the list uses up
 * mCurrentHeaderHeight until changeActivityMode collapses the header to the tab bar, and back
 * expands it again; isProcessingAnimation blocks touches and back presses while either animation
 * runs. Booking runs bookCar, then the car list request, the picker, processBookingCar and
 * onAssignSuccess, and guests assigned here or on the search page are removed from the local list
 * rather than reloaded.
 */
package com.zalsabex.tourguider.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.adapter.GuestListAdapter;
import com.zalsabex.tourguider.adapter.GuestListEmptyViewAdapter;
import com.zalsabex.tourguider.component.ShareDialog;
import com.zalsabex.tourguider.constant.ECarType;
import com.zalsabex.tourguider.constant.EDdcdImageType;
import com.zalsabex.tourguider.constant.EGuestType;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.MeetingDetailInfoResponse;
import com.zalsabex.tourguider.http.response.PaginationResponse;
import com.zalsabex.tourguider.util.DateUtil;
import com.zalsabex.tourguider.util.DdcdImageUtil;
import com.zalsabex.tourguider.util.EditTextUtil;
import com.zalsabex.tourguider.util.LayoutParamUtil;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.view.LRecyclerView;
import com.zalsabex.tourguider.vo.CarInfoVo;
import com.zalsabex.tourguider.vo.GuestInfoVo;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own listener for clicks, share dialog choices, guest selection and item clicks,
 * social share results and the search keyboard action, so every callback below reads and writes
 * the same fields.
 */
public class MeetingInfoActivity extends BaseActivity implements View.OnClickListener, ShareDialog.OnDialogClickListener, GuestListAdapter.OnItemSelectListener, UMShareListener, GuestListAdapter.OnItemClickListener, TextView.OnEditorActionListener {

    private LRecyclerView mRecyclerViewGuest;
    private RecyclerViewHeader mHeaderGuestMeetingInfo;
    private ImageView mIvPoster;
    private TextView mTvMeetingTitle;
    private TextView mTvApplyNum;
    private TextView mTvMeetingAddress;
    private TextView mTvMeetingPeriod;
    private LinearLayout mLlBookContainer;
    /**
     * The two labels in the header and the two in the activity tab bar are kept in the same
     * selected state; onClick tests only the header pair to decide whether a tab switch is needed.
     */
    private View mBtnLabelGuestUnassigned;
    private View mBtnLabelGuestAssigned;

    // 预约用车
    private Button mBtnBook;
    // 预约用车 - 无选中嘉宾
    private Button mBtnBookDisabled;
    // 免费变更
    private Button mBtnChangeItinerary;

    // 全选 icon
    private ImageView mIvSelectAll;

    private LinearLayout mLlSelectAllMask;
    private View mBtnShare;
    private LinearLayout mLlEmptyView;
    /**
     * Tab now on screen; toSearchPage, onItemClick, onEditorAction and onActivityResult all behave
     * differently per value.
     */
    private EGuestType mCurrentGuestType = EGuestType.UNASSIGNED;
    private GuestListAdapter mAdapterGuest;
    private ShareDialog mDialogShare;

    // search bar
    private RelativeLayout mRlSearchBar;
    /**
     * Its text is reused by initMeetingInfoUI when it redraws the empty view, and it is cleared on
     * every tab switch.
     */
    private EditText mEtSearchBar;
    // activity tab bar
    private LinearLayout mLlActivityTabBar;

    private View mBtnActivityLabelGuestUnassigned;
    private View mBtnActivityLabelGuestAssigned;

    /**
     * Null until the meeting detail request succeeds; share() returns without sharing while it is
     * null.
     */
    private MeetingDetailInfoResponse mCurrentMeetingInfo;
    /**
     * Zero when the intent carries no meetingId; initData then only shows a toast, and every
     * request still goes out with 0 in its URL.
     */
    private int mMeetingId;
    /**
     * Guests of the shown tab. initGuestListUI replaces it only for a non-empty response, and
     * onAssignSuccess and onActivityResult trim it after assignments. selectAll, bookCar and
     * onItemSelect read the selection flags on its items.
     */
    private List<GuestInfoVo> mCurrentGuestInfoList;
    /**
     * Filled by bookCar from the selection flags and read later by processBookingCar, so it holds
     * the guests as they were when the book button was pressed.
     */
    private List<GuestInfoVo> mSelectedGuestInfoList;
    /**
     * Car lists keyed by car type code written as a decimal string; showCarPickerView parses each
     * key with Integer.parseInt.
     */
    private Map<String, List<CarInfoVo>> mCurrentCarMap;

    // header layout
    private LinearLayout mLlRealHeader;
    /**
     * Tracked header height in pixels. In header mode the scroll listener subtracts each dy from
     * it, and the animations in changeActivityMode step it toward mMaxHeaderHeight or
     * mTabBarHeight.
     */
    private int mCurrentHeaderHeight;
    /**
     * This and mTabBarHeight are set once by resize(); until then both are 0.
     */
    private int mMaxHeaderHeight;
    private int mTabBarHeight;
    /**
     * True while a header animation runs; list touches and back presses are ignored then, and
     * scroll deltas are not counted.
     */
    private boolean isProcessingAnimation;
    private EActivityMode mCurrentMode = EActivityMode.MODE_HEADER;

    private ImageView mIvBack;
    private View mViewBackMask;

    // share url
    private String mShareUrl;

    /**
     * Applicant count from the meeting details, 0 until they load; it chooses between the
     * no-applicant and all-assigned empty views.
     */
    private int mApplicantNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the status bar before setContentView so the window flags for the starting header mode
     * are in place before the layout is inflated.
     */
    @Override
    protected void initView() {
        setStatusBar();
        setContentView(R.layout.activity_meeting_info);
        mLlRealHeader = (LinearLayout) findViewById(R.id.ll_real_header);
        mRecyclerViewGuest = (LRecyclerView) findViewById(R.id.rv_guest);
        mLlEmptyView = (LinearLayout) findViewById(R.id.ll_empty_view);

        mHeaderGuestMeetingInfo = (RecyclerViewHeader) findViewById(R.id.rh_guest);
        mIvPoster = (ImageView) findViewById(R.id.iv_poster);
        mBtnShare = findViewById(R.id.tv_share);
        mLlBookContainer = (LinearLayout) findViewById(R.id.ll_book_container);
        mBtnBookDisabled = (Button) findViewById(R.id.btn_book_disabled);
        mBtnBook = (Button) findViewById(R.id.btn_book_enabled);
        mBtnChangeItinerary = (Button) findViewById(R.id.btn_change_itinerary);
        mIvSelectAll = (ImageView) findViewById(R.id.iv_radio);
        mLlSelectAllMask = (LinearLayout) findViewById(R.id.ll_select_all_mask);

        mTvMeetingTitle = (TextView) findViewById(R.id.tv_meeting_title);
        mTvApplyNum = (TextView) findViewById(R.id.tv_apply_num);
        mTvMeetingPeriod = (TextView) findViewById(R.id.tv_meeting_period);
        mTvMeetingAddress = (TextView) findViewById(R.id.tv_meeting_address);
        mBtnLabelGuestUnassigned = findViewById(R.id.tv_label_guest_unassigned);
        mBtnLabelGuestAssigned = findViewById(R.id.tv_label_guest_assigned);

        // search bar
        mRlSearchBar = (RelativeLayout) findViewById(R.id.rl_search_bar);
        mEtSearchBar = (EditText) findViewById(R.id.et_search_text);

        // activity tab bar
        mLlActivityTabBar = (LinearLayout) findViewById(R.id.ll_activity_tab_bar);
        mBtnActivityLabelGuestUnassigned = findViewById(R.id.tv_activity_label_guest_unassigned);
        mBtnActivityLabelGuestAssigned = findViewById(R.id.tv_activity_label_guest_assigned);

        // back icon
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mViewBackMask = findViewById(R.id.view_back_mask);
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);
        mViewBackMask.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mRlSearchBar.setOnClickListener(this);
        mEtSearchBar.setOnClickListener(this);
        mRecyclerViewGuest.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewGuest.setEmptyViewVisible(false);
        mRecyclerViewGuest.setEmptyView(mLlEmptyView);
        mHeaderGuestMeetingInfo.attachTo(mRecyclerViewGuest);

        mAdapterGuest = new GuestListAdapter(this);
        mRecyclerViewGuest.setAdapter(mAdapterGuest);
        mRecyclerViewGuest.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling counts only while the header is open and no animation is changing the
                // height. Example: from mMaxHeaderHeight 600, scrolls of dy 250, 250 and 150 leave
                // 350, 100 and then -50, which triggers the collapse. Upward scrolls have a
                // negative dy and add height back.
                if (mCurrentMode == EActivityMode.MODE_HEADER && !isProcessingAnimation) {
                    mCurrentHeaderHeight -= dy;
                    if (mCurrentMode == EActivityMode.MODE_HEADER && mCurrentHeaderHeight <= 0) {
                        changeActivityMode(EActivityMode.MODE_NO_HEADER);
                    }
                }
            }
        });
        //动画期间不让触摸recyclerView
        mRecyclerViewGuest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the event, so the list cannot be dragged while an
                // animation is running.
                return isProcessingAnimation;
            }
        });

        mEtSearchBar.setOnEditorActionListener(this);
        mBtnBook.setOnClickListener(this);
        mBtnChangeItinerary.setOnClickListener(this);
        mIvSelectAll.setOnClickListener(this);
        mLlSelectAllMask.setOnClickListener(this);
        mAdapterGuest.setOnItemSelectListener(this);
        mAdapterGuest.setOnItemClickListener(this);

        mDialogShare = new ShareDialog(this);
        mDialogShare.setOnDialogClickListener(this);

        // label
        mBtnLabelGuestUnassigned.setOnClickListener(this);
        mBtnLabelGuestAssigned.setOnClickListener(this);
        // Unassigned is the starting tab, matching the initial mCurrentGuestType and the first
        // initGuestList call below.
        mBtnLabelGuestUnassigned.setSelected(true);

        // activity label
        mBtnActivityLabelGuestUnassigned.setOnClickListener(this);
        mBtnActivityLabelGuestAssigned.setOnClickListener(this);
        mBtnActivityLabelGuestUnassigned.setSelected(true);

        // parse intent
        mMeetingId = getIntent().getIntExtra("meetingId", 0);
        // A missing id only warns the user; the requests below still run.
        if (mMeetingId == 0) {
            Toast.makeText(this, "会议id异常，请重新打开页面", Toast.LENGTH_LONG).show();
        }

        // These collections must exist before any response or click can reach onItemSelect,
        // selectAll, bookCar or onActivityResult, which iterate them.
        mCurrentGuestInfoList = new ArrayList<>();
        mSelectedGuestInfoList = new ArrayList<>();
        mCurrentCarMap = new HashMap<>();

        // get share url
        getShareUrl();

        // init meeting info
        initMeetingInfo();

        // init recycle view
        initGuestList(EGuestType.UNASSIGNED, null);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored mid-animation, so a second mode change cannot start on top of a running
        // one.
        if (isProcessingAnimation) {
            return;
        }

        // With the header collapsed, back first re-expands it; only from header mode does it leave
        // the activity.
        if (mCurrentMode == EActivityMode.MODE_NO_HEADER) {
            changeActivityMode(EActivityMode.MODE_HEADER);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Switches the mode, then animates mLlRealHeader's height with a Runnable that re-posts itself
     * on a Handler bound to the calling thread, one height step per post, until the target height
     * is reached.
     */
    private void changeActivityMode(EActivityMode mode) {
        mCurrentMode = mode;
        // setStatusBar reads mCurrentMode, so the field has to be updated before this call.
        setStatusBar();

        if (mode == EActivityMode.MODE_HEADER) {
            // Jumps the list to its top so the expanded header sits above the first guest.
            mRecyclerViewGuest.scrollToPosition(0);
            // activity tab bar
            mLlActivityTabBar.setVisibility(View.GONE);
            // back icon
            mIvBack.setImageResource(R.mipmap.ic_back_white);
            // Expansion restarts from 0 and grows by 100 px per step. Example: with
            // mMaxHeaderHeight 550 the heights are 100, 200, 300, 400, 500, then 550 after
            // clamping, and the following run sees the target reached and clears the flag.
            mCurrentHeaderHeight = 0;
            mRlSearchBar.setVisibility(View.GONE);
            // Set before the first post so the scroll listener, touch listener and back handler
            // are already locked out.
            isProcessingAnimation = true;
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mCurrentHeaderHeight < mMaxHeaderHeight) {
                        mCurrentHeaderHeight += 100;
                        // Clamping keeps the last step from overshooting the measured maximum.
                        if (mCurrentHeaderHeight > mMaxHeaderHeight) {
                            mCurrentHeaderHeight = mMaxHeaderHeight;
                        }
                        LayoutParamUtil.setViewGroupViewHeight(mLlRealHeader, mCurrentHeaderHeight);
                        handler.postDelayed(this, 1);
                    } else {
                        mCurrentHeaderHeight = mMaxHeaderHeight;
                        isProcessingAnimation = false;
                    }
                }
            };
            handler.post(runnable);
        } else {
            // activity tab bar
            mLlActivityTabBar.setVisibility(View.VISIBLE);
            // back icon
            mIvBack.setImageResource(R.mipmap.ic_back);
            // Collapse starts from the full height and shrinks by 50 px per step. Example:
            // mMaxHeaderHeight 550 and mTabBarHeight 120 give 500, 450, down to 150, then 120
            // after clamping.
            isProcessingAnimation = true;
            mCurrentHeaderHeight = mMaxHeaderHeight;
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mCurrentHeaderHeight > mTabBarHeight) {
                        mCurrentHeaderHeight -= 50;
                        if (mCurrentHeaderHeight < mTabBarHeight) {
                            mCurrentHeaderHeight = mTabBarHeight;
                        }
                        LayoutParamUtil.setViewGroupViewHeight(mLlRealHeader, mCurrentHeaderHeight);
                        handler.postDelayed(this, 1);
                    } else {
                        // The search bar appears only after the header has fully collapsed.
                        mRlSearchBar.setVisibility(View.VISIBLE);
                        isProcessingAnimation = false;
                        finishHideHeader();
                    }

                }
            };
            handler.post(runnable);

        }
    }

    private void setStatusBar() {
        // Header mode draws full screen over the poster; collapsed mode restores the status bar
        // and colours it white.
        if (mCurrentMode == EActivityMode.MODE_HEADER) {
            setFullScreen(true); //设置沉浸状态栏
        } else {
            setFullScreen(false); //取消沉浸状态栏
            StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        }
    }

    private void setFullScreen(boolean enable) {
        // Sets or clears only the FLAG_FULLSCREEN bit, leaving the window's other flags as they
        // were.
        if (enable) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
        }
    }

    private void finishHideHeader() {

    }

    /**
     * Makes resize() do its work on the first focus change only; later focus changes, such as
     * returning from another activity, keep the measured heights.
     */
    private boolean mInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        resize();
    }

    /**
     * Runs when the window gains focus, by which time the views have normally been laid out and
     * report real sizes. The poster is forced to a 5:3 ratio, and because the header was measured
     * with the old poster height, that difference is removed. Example: a poster 1000 wide and 500
     * high becomes 600 high, deltaHeight is -100, and a 900 px header gives 1000 as both the
     * current and the maximum header height.
     */
    private void resize() {
        if (mInit) {
            ViewGroup.LayoutParams lpPoster = mIvPoster.getLayoutParams();
            lpPoster.height = mIvPoster.getWidth() * 3 / 5;
            int deltaHeight = mIvPoster.getHeight() - lpPoster.height;
            mIvPoster.setLayoutParams(lpPoster);
            int realHeaderHeight = mLlRealHeader.getHeight() - deltaHeight;
            mCurrentHeaderHeight = realHeaderHeight;
            mMaxHeaderHeight = realHeaderHeight;
            // The collapse animation stops at this height.
            mTabBarHeight = mLlActivityTabBar.getHeight();
            mInit = false;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_back:
            case R.id.view_back_mask:
                onBackPressed();
                break;
            case R.id.btn_change_itinerary:
                changeItinerary(null);
                break;
            case R.id.ll_select_all_mask:
            case R.id.iv_radio:
                selectAll();
                break;
            // The book button is disabled before booking so repeated taps cannot start a second
            // request; bookCar re-enables it on an empty selection or when the car list request
            // finishes.
            case R.id.btn_book_enabled:
                // 预约用车
                mBtnBook.setClickable(false);
                bookCar();
                break;
            case R.id.tv_share:
                mDialogShare.show();
                break;
            case R.id.tv_label_guest_unassigned:
            case R.id.tv_activity_label_guest_unassigned:
                // The header label's state tells whether this tab is already showing, so tapping
                // the active tab does nothing; otherwise both label pairs switch together.
                if (!mBtnLabelGuestUnassigned.isSelected()) {
                    // Clearing the search text and the adapter first keeps the old tab's guests
                    // off screen while the new list loads.
                    mEtSearchBar.setText("");
                    mCurrentGuestType = EGuestType.UNASSIGNED;
                    mBtnActivityLabelGuestUnassigned.setSelected(true);
                    mBtnLabelGuestUnassigned.setSelected(true);
                    mBtnActivityLabelGuestAssigned.setSelected(false);
                    mBtnLabelGuestAssigned.setSelected(false);

                    mAdapterGuest.setList(new ArrayList<GuestInfoVo>());
                    mAdapterGuest.setGuestType(EGuestType.UNASSIGNED);
                    mAdapterGuest.notifyDataSetChanged();

                    initGuestList(EGuestType.UNASSIGNED, null);
                }
                break;
            case R.id.tv_label_guest_assigned:
            case R.id.tv_activity_label_guest_assigned:
                if (!mBtnLabelGuestAssigned.isSelected()) {
                    mEtSearchBar.setText("");
                    mCurrentGuestType = EGuestType.ASSIGNED;
                    mBtnActivityLabelGuestAssigned.setSelected(true);
                    mBtnLabelGuestAssigned.setSelected(true);
                    mBtnActivityLabelGuestUnassigned.setSelected(false);
                    mBtnLabelGuestUnassigned.setSelected(false);

                    mAdapterGuest.setList(new ArrayList<GuestInfoVo>());
                    mAdapterGuest.setGuestType(EGuestType.ASSIGNED);
                    mAdapterGuest.notifyDataSetChanged();

                    initGuestList(EGuestType.ASSIGNED, null);
                }
                break;
            case R.id.rl_search_bar:
            case R.id.et_search_text:
                toSearchPage();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the search page for the current tab; request code 1008 is matched in onActivityResult
     * to remove guests assigned there.
     */
    private void toSearchPage() {
        Intent intent = new Intent(this, GuestSearchActivity.class);
        intent.putExtra("meetingId", mMeetingId);
        intent.putExtra("guestType", mCurrentGuestType.code());
        startActivityForResultDefault(intent, 1008);
    }

    private void getShareUrl() {
        // The response body is stored as the URL on success; until it arrives mShareUrl stays
        // null.
        String url = String.format(RequestConstant.build("/meetings/share/url/%s"), mMeetingId);
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        DdcdRequestUtil.getString("[get share url]", url, params, headers, new DdcdListener<String>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String response, String tag) {
                mShareUrl = response;
            }

            @Override
            public void onFailure(int code, String message, String data, String tag) {
                showToast(message);
            }

            @Override
            public void onFinish(boolean successful, String tag) {

            }

            @Override
            public void onError(String message, String tag) {
                showToast(message);
            }
        });
    }

    @Override
    public void onDialogShareClick(Dialog dialog, ShareDialog.ShareType shareType) {
        // The link option copies the URL without any permission request. Each social option uses
        // its share code as the permission request code: on Android 6.0 and later the share waits
        // for onRequestPermissionsResult, which passes that code back into share(), and on earlier
        // versions it runs at once.
        if (shareType == ShareDialog.ShareType.LINK) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setText(mShareUrl);
        } else if (shareType == ShareDialog.ShareType.WECHAT) {
            if (!requestPermission(1006)) {
                share(1006);
            }
            return;
        } else if (shareType == ShareDialog.ShareType.QQ) {
            if (!requestPermission(1004)) {
                share(1004);
            }
            return;
        } else if (shareType == ShareDialog.ShareType.QQZONE) {
            if (!requestPermission(1005)) {
                share(1005);
            }
            return;
        } else if (shareType == ShareDialog.ShareType.MOMENT) {
            if (!requestPermission(1007)) {
                share(1007);
            }
            return;
        } else if (shareType == ShareDialog.ShareType.MESSAGE) {
            if (!requestPermission(1010)) {
                share(1010);
            }
            return;
        }
    }

    /**
     * The request code selects the target: 1006 WeChat, 1004 QQ, 1005 Qzone, 1007 WeChat Moments,
     * 1010 SMS. Any other code does nothing, and so does every code until mCurrentMeetingInfo has
     * loaded.
     */
    private void share(int requestCode) {
        if (mCurrentMeetingInfo == null) {
            return;
        }
        // Every web share uses the meeting subject as title, the address as description and a
        // thumbnail-size poster URL.
        String title = mCurrentMeetingInfo.getMeetingSubject();
        String description = mCurrentMeetingInfo.getAddress();
        String thumbUrl = DdcdImageUtil.formatImageUrl(mCurrentMeetingInfo.getMeetingImgUrl(), EDdcdImageType.THUMB_SIZE);
        String url = mShareUrl;

        switch (requestCode) {
            case 1006: {
                UMImage thumb = new UMImage(this, thumbUrl);
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                web.setDescription(description);
                web.setThumb(thumb);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            }
            case 1004: {
                UMImage thumb = new UMImage(this, thumbUrl);
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                web.setDescription(description);
                web.setThumb(thumb);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            }
            case 1005: {
                UMImage thumb = new UMImage(this, thumbUrl);
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                web.setDescription(description);
                web.setThumb(thumb);
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            }
            case 1007: {
                UMImage thumb = new UMImage(this, thumbUrl);
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                web.setDescription(description);
                web.setThumb(thumb);
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            }
            case 1010: {
                // SMS gets plain text: the title and the link joined by a full-width comma.
                String content = String.format("%s，%s", title, url);
                new ShareAction(this).setPlatform(SHARE_MEDIA.SMS)
                        .withText(content)
                        .setCallback(this)
                        .share();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the selection from the current list.
     */
    private void bookCar() {
        // Cleared first so guests from an earlier booking attempt are not submitted again.
        mSelectedGuestInfoList.clear();
        for (int i = 0; i < mCurrentGuestInfoList.size(); i++) {
            if (mCurrentGuestInfoList.get(i).isSelected()) {
                mSelectedGuestInfoList.add(mCurrentGuestInfoList.get(i));
            }
        }

        // Nothing selected: warns and re-enables the book button that onClick disabled.
        if (mSelectedGuestInfoList.size() == 0) {
            Toast.makeText(this, "请选择嘉宾", Toast.LENGTH_LONG).show();
            mBtnBook.setClickable(true);
            return;
        }

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        DdcdRequestUtil.get("[car list]", RequestConstant.build("/cars"), params, headers, new DdcdListener<Map<String, List<CarInfoVo>>>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(Map<String, List<CarInfoVo>> response, String tag) {
                // A null body keeps the old car map and shows no picker.
                if (response != null) {
                    mCurrentCarMap = response;
                    showCarPickerView();
                }
            }

            @Override
            public void onFailure(int code, String message, String data, String tag) {
                showToast(message);
            }

            @Override
            public void onFinish(boolean successful, String tag) {
                // Re-enables the book button that onClick disabled.
                mBtnBook.setClickable(true);
            }

            @Override
            public void onError(String message, String tag) {
                showToast(message);
            }
        }, new TypeReference<Map<String, List<CarInfoVo>>>() {
        });
    }

    //弹出车辆信息
    private void showCarPickerView() {
        // The three lists are built in the map's iteration order and share indexes: entry i gives
        // its type name at carTypeList[i], its car names at carNameList[i] and the cars themselves
        // at carInfoLists[i], which is what the picker's two wheels show.
        final List<String> carTypeList = new ArrayList<>();//车型
        final List<List<String>> carNameList = new ArrayList<>();//车明细名称
        final List<List<CarInfoVo>> carInfoLists = new ArrayList<>();
        Set<Map.Entry<String, List<CarInfoVo>>> entrySet = mCurrentCarMap.entrySet();
        for (Map.Entry<String, List<CarInfoVo>> entry : entrySet) {
            List<CarInfoVo> carInfoList = entry.getValue();
            List<String> carNames = new ArrayList<>();
            // Each key must be an integer string or parseInt throws; codes other than the two
            // known ones get an empty type name.
            carTypeList.add(getCarTypeName(Integer.parseInt(entry.getKey())));
            for (CarInfoVo carInfo : carInfoList) {
                carNames.add(carInfo.getCarName());
            }
            carNameList.add(carNames);
            carInfoLists.add(carInfoList);
        }

        OptionsPickerView pvCarPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 and options2 index the lists built above, so they always match the
                // entry the user saw, even where two cars share a name.
                CarInfoVo infoVo = carInfoLists.get(options1).get(options2);
                String carTypeName = carTypeList.get(options1);
                // The type code is recovered from the displayed name; it stays 0 unless that name
                // equals the value() of SPECIAL or CARPOOL.
                int carType = 0;
                if (carTypeName.equals(ECarType.SPECIAL.value())) {//判断车辆类型
                    carType = ECarType.SPECIAL.code();
                } else if (carTypeName.equals(ECarType.CARPOOL.value())) {
                    carType = ECarType.CARPOOL.code();
                }
                processBookingCar(carType, infoVo);
            }
        }).build();
        pvCarPickerView.setPicker(carTypeList, carNameList);
        pvCarPickerView.show();
    }

    //车型代码转换为名称
    private String getCarTypeName(int carType) {
        // Maps the two known codes to their display labels; any other code yields an empty string.
        return carType == ECarType.CARPOOL.code()
                ? "拼车"
                : carType == ECarType.SPECIAL.code() ? "专车" : "";
    }

    /***
     * 提交预约车辆
     * @param carType   用车类型
     * @param carInfo   车辆信息
     */
    private void processBookingCar(int carType, CarInfoVo carInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("meeting_id", mMeetingId);
        params.put("user_id", mSession.getUserId());

        // One trip entry is sent per selected guest, each with the same car type, model and id.
        // Example: two selected guests with orders A and B give a guest_trip_info of two maps that
        // differ only in order_no.
        List<Map<String, Object>> tripInfoList = new ArrayList<>();
        // Captured for the callback so that on success exactly the submitted orders are removed.
        final List<String> assignedOrderList = new ArrayList<>();
        for (GuestInfoVo guestInfoVo : mSelectedGuestInfoList) {
            Map<String, Object> tripInfo = new HashMap<>();
            assignedOrderList.add(guestInfoVo.getOrderNo());
            tripInfo.put("order_no", guestInfoVo.getOrderNo());     //订单号
            tripInfo.put("car_type", carType);                      //用车类型
            tripInfo.put("car_model", carInfo.getCarName());        //车型
            tripInfo.put("car_id", carInfo.getCarId());             //车辆
            tripInfoList.add(tripInfo);
        }
        params.put("guest_trip_info", tripInfoList);

        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        DdcdRequestUtil.postJson("[assign guest trip]", RequestConstant.build("/meetings/guest/trip"), params, headers, new DdcdListener<Object>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(Object response, String tag) {
                onAssignSuccess(assignedOrderList);
            }

            @Override
            public void onFailure(int code, String message, String data, String tag) {
                showToast(message);
            }

            @Override
            public void onFinish(boolean successful, String tag) {

            }

            @Override
            public void onError(String message, String tag) {
                showToast(message);
            }
        });
    }

    /**
     * Drops the submitted guests by their order numbers instead of reloading from the server, so a
     * list replaced while the request ran loses only those guests. The selected-all icon is left as
     * it was.
     */
    private void onAssignSuccess(List<String> assignedOrderList) {
        Toast.makeText(this, "选车信息提交成功", Toast.LENGTH_LONG).show();
        // Keeps each guest whose order number was not in the submitted list.
        List<GuestInfoVo> newList = new ArrayList<>();
        for (int i = 0; i < mCurrentGuestInfoList.size(); i++) {
            if (!assignedOrderList.contains(mCurrentGuestInfoList.get(i).getOrderNo())) {
                newList.add(mCurrentGuestInfoList.get(i));
            }
        }
        mCurrentGuestInfoList = newList;
        mAdapterGuest.setList(mCurrentGuestInfoList);
        mAdapterGuest.notifyDataSetChanged();
    }

    /**
     * A null phone, as from the change-itinerary button, opens the page with no search key.
     */
    private void changeItinerary(String phone) {
        Intent intent = new Intent(this, ChangeItineraryActivity.class);
        intent.putExtra("searchKey", phone);
        startActivity(intent);
    }

    /**
     * Toggles the select-all icon and copies its new state onto every guest in the current list,
     * then redraws.
     */
    private void selectAll() {
        boolean isSelectedAll;
        if (!mIvSelectAll.isSelected()) {
            isSelectedAll = true;
        } else {
            isSelectedAll = false;
        }
        mIvSelectAll.setSelected(isSelectedAll);

        for (GuestInfoVo guestInfo : mCurrentGuestInfoList) {
            guestInfo.setSelected(isSelectedAll);
        }

        mAdapterGuest.notifyDataSetChanged();
    }

    //获取会议信息
    private void initMeetingInfo() {
        // The detail reply goes to initMeetingInfoUI, which also fills mCurrentMeetingInfo for
        // sharing.
        String url = String.format(RequestConstant.build("/meetings/detail/%s"), mMeetingId);
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        DdcdRequestUtil.get("[get meeting detail info]", url, params, headers, new DdcdListener<MeetingDetailInfoResponse>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(MeetingDetailInfoResponse response, String tag) {
                initMeetingInfoUI(response);
            }

            @Override
            public void onFailure(int code, String message, String data, String tag) {
                showToast(message);
            }

            @Override
            public void onFinish(boolean successful, String tag) {

            }

            @Override
            public void onError(String message, String tag) {
                showToast(message);
            }
        });
    }

    /**
     * Also stores mApplicantNum. The empty guest-list view picks its message by it, so an empty
     * list that arrived first is redrawn.
     */
    private void initMeetingInfoUI(MeetingDetailInfoResponse response) {
        mCurrentMeetingInfo = response;

        Glide.with(this).
                load(DdcdImageUtil.formatImageUrl(response.getMeetingImgUrl(), EDdcdImageType.ORIGINAL_SIZE))
                .placeholder(R.mipmap.bg_poster_3rd)
                .into(mIvPoster);
        mTvMeetingTitle.setText(response.getMeetingSubject());                                                         // title
        mTvMeetingAddress.setText(response.getAddress());                                                               // address
        mTvApplyNum.setText(response.getApplyNum() + "人");                                                             // applicant number
        mApplicantNum = response.getApplyNum();
        // Any adapter other than mAdapterGuest means the empty view is up; passing null sends
        // initGuestListUI through its empty branch again, now with mApplicantNum known.
        if (mRecyclerViewGuest.getAdapter() != mAdapterGuest) {
            initGuestListUI(null, mCurrentGuestType, mEtSearchBar.getText().toString());
        }
        mTvMeetingPeriod.setText(DateUtil.formatCommonDateStr(response.getStartTime())                                  // period
                + "-" + DateUtil.formatCommonDateStr(response.getEndTime()));
    }

    /**
     * 初始化嘉宾数据
     *
     * @param guestType 嘉宾类型
     * @param searchKey 搜索关键字
     */
    private void initGuestList(final EGuestType guestType, final String searchKey) {
        // get guest list
        String url;
        String tag;
        if (guestType == EGuestType.ASSIGNED) {             //预约
            url = String.format(RequestConstant.build("/meetings/%s/assigan"), mMeetingId);
            tag = "[assigned guest list]";
        } else {                                            //未预定
            url = String.format(RequestConstant.build("/meetings/%s/unassigned"), mMeetingId);
            tag = "[unassigned guest list]";
        }
        Map<String, String> params = new HashMap<>();
        // At most 50 guests are requested; no further page is fetched here.
        params.put("limit", "50");
        // q_name is sent only for a non-empty key, so null and an empty string both omit the
        // filter.
        if (!StringUtil.isNullOrEmpty(searchKey)) {
            params.put("q_name", searchKey);
        }

        Map<String, String> headers = new CustomHeader()
                .token(mSession.getAccessToken())
                .build();
        DdcdRequestUtil.get(tag, url, params, headers, new DdcdListener<PaginationResponse<GuestInfoVo>>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(PaginationResponse<GuestInfoVo> response, String tag) {
                Log.d("[teteteet]", JSONObject.toJSONString(response));
                // The tab and key given at request time, not the current ones, decide how the
                // result is shown.
                initGuestListUI(response.getResult(), guestType, searchKey);
            }

            @Override
            public void onFailure(int code, String message, String data, String tag) {
                showToast(message);
            }

            @Override
            public void onFinish(boolean successful, String tag) {

            }

            @Override
            public void onError(String message, String tag) {
                showToast(message);
            }
        }, new TypeReference<PaginationResponse<GuestInfoVo>>() {
        });
    }

    private void initGuestListUI(List<GuestInfoVo> guestInfoList, EGuestType guestType, String searchKey) {
        // A null or empty list swaps in the empty-view adapter and leaves only the disabled book
        // button visible.
        if (guestInfoList == null || guestInfoList.size() == 0) {
            mLlBookContainer.setVisibility(View.GONE);
            mBtnBookDisabled.setVisibility(View.VISIBLE);
            mBtnChangeItinerary.setVisibility(View.GONE);
            GuestListEmptyViewAdapter.ViewData viewData = new GuestListEmptyViewAdapter.ViewData();
            // Empty view choice: a search key means no search result; otherwise the assigned tab
            // means nobody is assigned yet, and the unassigned tab means all applicants are
            // assigned when mApplicantNum is non-zero, or no one has applied when it is 0.
            if (!StringUtil.isNullOrEmpty(searchKey)) {
                viewData.emptyImage = R.mipmap.ic_search_no_result;
                viewData.hint = R.string.message_search_empty_view_hint_1st;
                viewData.subHint = R.string.message_search_empty_view_hint_2nd;
            } else {
                if (guestType == EGuestType.ASSIGNED) {
                    viewData.emptyImage = R.mipmap.ic_guest_list_no_assignment;
                    viewData.hint = R.string.message_guest_list_empty_view_no_assignment;
                } else {
                    if (mApplicantNum != 0) {
                        viewData.emptyImage = R.mipmap.ic_guest_list_finish_assignment;
                        viewData.hint = R.string.message_guest_list_empty_view_finish_assignment;
                    } else {
                        viewData.emptyImage = R.mipmap.ic_guest_list_no_applicant;
                        viewData.hint = R.string.message_guest_list_empty_view_no_applicant_1st;
                        viewData.subHint = R.string.message_guest_list_empty_view_no_applicant_2nd;
                    }
                }
            }
            mRecyclerViewGuest.setAdapter(new GuestListEmptyViewAdapter(viewData));
        } else {
            // Restores the real adapter, which an earlier empty response may have replaced.
            mRecyclerViewGuest.setAdapter(mAdapterGuest);
            // Assigned guests get the change-itinerary button; unassigned guests get the booking
            // controls.
            if (guestType == EGuestType.ASSIGNED) {
                mLlBookContainer.setVisibility(View.GONE);
                mBtnBookDisabled.setVisibility(View.GONE);
                mBtnChangeItinerary.setVisibility(View.VISIBLE);
            } else {
                mLlBookContainer.setVisibility(View.VISIBLE);
                mBtnBookDisabled.setVisibility(View.GONE);
                mBtnChangeItinerary.setVisibility(View.GONE);
            }

            mCurrentGuestInfoList = guestInfoList;
            mAdapterGuest.setList(mCurrentGuestInfoList);
            mAdapterGuest.notifyDataSetChanged();
        }
        // Resets the scroll counter to the full header so scrolling the new list is measured from
        // an open header.
        if (mCurrentMode == EActivityMode.MODE_HEADER) {
            mCurrentHeaderHeight = mMaxHeaderHeight;
        }
    }

    @Override
    public void onItemSelect(int position, GuestInfoVo item, boolean selected) {
        // The icon shows selected only when every guest in the current list is selected; an empty
        // list counts as all selected.
        boolean isAllSelected = true;
        for (GuestInfoVo guestInfoVo : mCurrentGuestInfoList) {
            if (!guestInfoVo.isSelected()) {
                isAllSelected = false;
                break;
            }
        }

        mIvSelectAll.setSelected(isAllSelected);
    }

    /**
     * The share result callbacks only write to the log.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.d("[share]", "onStart");
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Log.d("[share]", "onResult");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        throwable.printStackTrace();
        Log.d("[share]", "onError");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Log.d("[share]", "onCancel");
    }

    /**
     * 判断权限集合
     *
     * @param requestCode requestCode
     * @return boolean
     */
    private boolean requestPermission(int requestCode) {
        // On Android 6.0 and later it asks for the whole permission set every time and returns
        // true, leaving the share to onRequestPermissionsResult; below that it returns false so
        // the caller shares at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS,
                    Manifest.permission.SEND_SMS,
            };

            ActivityCompat.requestPermissions(this, permissionList, requestCode);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shares whatever the grant results are; the request code picks the platform, and share()
        // ignores codes it does not know.
        share(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the search page (1008) that carries data is handled, and
        // only on the unassigned tab, where guests assigned on that page are dropped from the
        // local list by order number.
        if (resultCode == RESULT_OK && data != null && requestCode == 1008) {
            if (mCurrentGuestType == EGuestType.UNASSIGNED) {
                String json = data.getStringExtra("assignedOrderList");
                Log.d("[json]", json);
                // The extra holds a JSON array of order numbers; a null parse result leaves the
                // list unchanged.
                List<String> assignedOrderList = JSONObject.parseObject(json, new TypeReference<List<String>>() {
                });
                if (assignedOrderList != null) {
                    List<GuestInfoVo> newList = new ArrayList<>();
                    for (GuestInfoVo guestInfoVo : mCurrentGuestInfoList) {
                        boolean contained = false;
                        for (String assignedOrder : assignedOrderList) {
                            if (assignedOrder.equals(guestInfoVo.getOrderNo())) {
                                contained = true;
                                break;
                            }
                        }
                        if (!contained) {
                            newList.add(guestInfoVo);
                        }
                    }
                    // The trimmed list replaces the current one and the adapter is redrawn with
                    // it.
                    mCurrentGuestInfoList = newList;
                    mAdapterGuest.setList(mCurrentGuestInfoList);
                    mAdapterGuest.notifyDataSetChanged();
                }
            }
        }


        // Forwarded for every request code so the social share library receives the results of the
        // activities it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Header mode shows the full header; no-header mode shrinks it to the tab bar and shows the
     * search bar.
     */
    private enum EActivityMode {
        MODE_HEADER,
        MODE_NO_HEADER
    }

    @Override
    public void onItemClick(int position, String phone) {
        // Item clicks act only on the assigned tab, opening itinerary changes with the guest's
        // phone as the search key.
        if (mCurrentGuestType == EGuestType.ASSIGNED) {
            changeItinerary(phone);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The keyboard search action hides the keyboard and reloads the current tab filtered by
        // the typed name.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            EditTextUtil.hideSoftInput(this);
            initGuestList(mCurrentGuestType, mEtSearchBar.getText().toString());
        }
        // Returning true for every action marks each one as handled, including actions other than
        // search.
        return true;
    }
}
