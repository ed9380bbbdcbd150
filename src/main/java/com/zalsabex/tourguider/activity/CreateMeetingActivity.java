/*
 * Runs a form for creating a meeting: the user enters title, location and expected head count,
 * picks a poster (their own photo or one of three templates) and picks dates in
 * DatePickerActivity. Submitting takes two network calls in a fixed order. upload sends the poster
 * image first, and only its success callback calls submit, which posts the meeting with the
 * returned image URL. While a template is chosen, the title and location watchers and the date
 * result keep that template's text in step with the form through formatPosterTemplate, so the view
 * rendered to an image at upload matches what was typed.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.EPosterType;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.UploadPosterResponse;
import com.zalsabex.tourguider.util.DateUtil;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.util.ViewToImageUtil;
import com.zalsabex.tourguider.view.LineTextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CreateMeetingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both date pickers share REQUEST_CODE_SELECT_DATETIME; onActivityResult tells them apart by
     * the echoed "isSingleSelection" extra rather than by request code.
     */
    private static final int REQUEST_CODE_SELECT_POSTER = 1002;

    private static final int REQUEST_CODE_SELECT_DATETIME = 1010;

    private ImageView mIvBack;

    private View mResultMessageContainer;
    /**
     * 表单填写容器
     */
    private View mMeetingFormContainer;
    private View mBtnClose;

    /**
     * 海报容器
     */
    private FrameLayout mFlMeetingPosterContainer;

    /**
     * 添加海报
     */
    private View mBtnAddPoster;

    /**
     * 会议名称
     */
    private EditText mEtMeetingTitle;

    /**
     * 会议集合地点
     */
    private EditText mEtMeetingLocation;

    /**
     * 预计参与人数
     */
    private EditText mEtMeetingExpectedCount;

    /**
     * 报名截止时间
     */
    private TextView mTvExpiredTime;

    /**
     * 会议时间
     */
    private TextView mTvMeetingTime;

    /**
     * 确认
     */
    private Button mBtnSubmit;

    private LinearLayout mLlSubmitMask;

    /**
     * 创建成功跳转我的会议
     */
    private Button mBtnToMeetingList;

    private ImageView mIvPoster;

    private LinearLayout mLlAddPosterContainer;

    /**
     * Holds the three template frames; only the one chosen by selectTemplate is visible, and
     * clicking the container reopens the poster chooser.
     */
    private FrameLayout mFlPosterTemplateContainer;
    private TextView mTvPoster1stMeetingTitle;
    private TextView mTvPoster1stMeetingInfo;
    private LineTextView mLtvPoster2ndStartTime;
    private TextView mTvPoster2ndMeetingTitle;
    private LineTextView mLtvPoster2ndAddress;
    private TextView mTvPoster3rdMeetingPeriod;
    private TextView mTvPoster3rdMeetingTitle;
    private TextView mTvPoster3rdMeetingAddress;

    private FrameLayout mFlPoster1st;
    private FrameLayout mFlPoster2nd;
    private FrameLayout mFlPoster3rd;

    /**
     * Order matters: position i is template index i, the same numbering used by getTemplateFile,
     * formatPosterTemplate and the "selected_template_index" result extra.
     */
    private FrameLayout[] mPosterList;
    /**
     * -1 means no template chosen. It and mSelectedPhotoPath are kept mutually exclusive by
     * setPosterPhoto and setPosterTemplate, and upload checks the photo path first.
     */
    private int mSelectedTemplateIndex = -1;

    private String mSelectedPhotoPath;

    /**
     * Filled by DateUtil.getTimestamp from picker results; the three times stay 0 until their
     * dates are picked and are sent as numbers in submit.
     */
    private long mMeetingStartTime;

    private long mMeetingEndTime;

    private long mApplyExpiredTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_meeting);
        mIvBack = (ImageView) findViewById(R.id.iv_back);

        mResultMessageContainer = findViewById(R.id.result_message_container);
        mMeetingFormContainer = findViewById(R.id.meeting_form_container);
        mFlMeetingPosterContainer = (FrameLayout) findViewById(R.id.meeting_poster_container);
        mBtnAddPoster = findViewById(R.id.iv_add_poster);
        mBtnClose = findViewById(R.id.btn_close);
        mEtMeetingTitle = (EditText) findViewById(R.id.et_meeting_title);
        mEtMeetingLocation = (EditText) findViewById(R.id.et_meeting_location);
        mEtMeetingExpectedCount = (EditText) findViewById(R.id.et_meeting_expected_count);
        mTvExpiredTime = (TextView) findViewById(R.id.tv_expired_time);
        mTvMeetingTime = (TextView) findViewById(R.id.tv_meeting_time);
        mBtnSubmit = (Button) findViewById(R.id.button_summit);
        mBtnToMeetingList = (Button) findViewById(R.id.btn_to_meeting_list);
        mLlSubmitMask = (LinearLayout) findViewById(R.id.ll_submit_button_mask);

        mIvPoster = (ImageView) findViewById(R.id.iv_poster);
        mLlAddPosterContainer = (LinearLayout) findViewById(R.id.empty_poster_container);
        mFlPosterTemplateContainer = (FrameLayout) findViewById(R.id.fl_poster_template);
        mFlPoster1st = (FrameLayout) findViewById(R.id.fl_poster_1st);
        mFlPoster2nd = (FrameLayout) findViewById(R.id.fl_poster_2nd);
        mFlPoster3rd = (FrameLayout) findViewById(R.id.fl_poster_3rd);
        mPosterList = new FrameLayout[]{
          mFlPoster1st, mFlPoster2nd, mFlPoster3rd
        };
        mTvPoster1stMeetingTitle = (TextView) findViewById(R.id.tv_poster_1st_title);
        mTvPoster1stMeetingInfo = (TextView) findViewById(R.id.tv_poster_1st_meeting_info);
        mLtvPoster2ndStartTime = (LineTextView) findViewById(R.id.ltv_poster_2nd_start_time);
        mTvPoster2ndMeetingTitle = (TextView) findViewById(R.id.tv_poster_2nd_meeting_title);
        mLtvPoster2ndAddress = (LineTextView) findViewById(R.id.ltv_poster_2nd_meeting_address);
        mTvPoster3rdMeetingPeriod = (TextView) findViewById(R.id.tv_poster_3rd_meeting_period);
        mTvPoster3rdMeetingTitle = (TextView) findViewById(R.id.tv_poster_3rd_meeting_title);
        mTvPoster3rdMeetingAddress = (TextView) findViewById(R.id.tv_poster_3rd_meeting_address);
    }

    /**
     * Every clickable view funnels into onClick, which dispatches by view id.
     */
    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);
        mBtnAddPoster.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnToMeetingList.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mTvExpiredTime.setOnClickListener(this);
        mTvMeetingTime.setOnClickListener(this);

        // Any change to the title re-renders the visible template so its text never lags the form.
        mEtMeetingTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                formatPosterTemplate();
            }
        });
        // Same for the location, which templates 0 and 2 both show.
        mEtMeetingLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                formatPosterTemplate();
            }
        });
        mIvPoster.setOnClickListener(this);
        mFlPosterTemplateContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The toolbar back icon and the close button shown after success both leave through
            // onBackPressed.
            case R.id.iv_back:
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.btn_to_meeting_list:
                toMeetingList();
                break;
            case R.id.iv_add_poster:
            case R.id.iv_poster:
            case R.id.fl_poster_template:
                toAddPoster();
                break;
            case R.id.tv_meeting_time:
                setMeetingTime();
                break;
            case R.id.tv_expired_time:
                setExpiredTime();
                break;
            // Clicks are disabled before the upload to stop a second submission; every failure
            // path in upload and submit's onFinish turn them back on.
            case R.id.button_summit:
                mBtnSubmit.setClickable(false);
                upload();
                break;
        }
    }

    /**
     * Finishes this activity after opening the meeting list, so pressing back there does not
     * return to the completed form.
     */
    private void toMeetingList () {
        Intent intent = new Intent(this, MyMeetingActivity.class);
        startActivity(intent);
        finishDefault();
    }

    private void toAddPoster () {
        Intent intent = new Intent(this, AddPosterActivity.class);
        startActivityForResultDefault(intent, REQUEST_CODE_SELECT_POSTER);
    }

    /**
     * Renders the chosen template frame into an image file via ViewToImageUtil; indices outside 0
     * to 2 yield null.
     */
    private File getTemplateFile(int index) {
        if (index == 0) {
            return ViewToImageUtil.loadFileFromView(mFlPoster1st);
        } else if (index == 1) {
            return ViewToImageUtil.loadFileFromView(mFlPoster2nd);
        } else if (index == 2) {
            return ViewToImageUtil.loadFileFromView(mFlPoster3rd);
        }
        return null;
    }

    private void upload() {
        Map<String, String> param = new HashMap<>();
        File posterFile;
        // A non-empty photo path wins over a template index, matching the order in
        // onActivityResult.
        if (!StringUtil.isNullOrEmpty(mSelectedPhotoPath)) {
            param.put("img_type", String.valueOf(EPosterType.PHOTO.code()));
            posterFile = new File(mSelectedPhotoPath);
        } else if (mSelectedTemplateIndex != -1) {
            param.put("img_type", String.valueOf(EPosterType.TEMPLATE.code()));
            posterFile = getTemplateFile(mSelectedTemplateIndex);
        } else {
            // Neither poster source is set: nothing is sent and the submit button is re-enabled
            // immediately.
            showToast("请添加会议海报");
            mBtnSubmit.setClickable(true);
            return;
        }
        // Name is "poster", the user id and the current millisecond count joined as text, e.g.
        // user 42 at millis 123 gives "poster42123".
        param.put("img_name", "poster" + mSession.getUserId() + System.currentTimeMillis());
        Map<String, String> header = new CustomHeader().token(mSession.getAccessToken()).build();
        DdcdRequestUtil.uploadFile(
                "[upload poster]",
                RequestConstant.build("/meetings/poster"), "poster", posterFile, param, header,
                new DdcdListener<UploadPosterResponse>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(UploadPosterResponse response, String tag) {
                        // Only a successful upload continues to the meeting request; the button
                        // stays disabled until submit's onFinish runs.
                        submit(response.getImgUrl());
                    }

                    @Override
                    public void onFailure(int code, String message, String data, String tag) {
                        showToast(message);
                        mBtnSubmit.setClickable(true);
                    }

                    @Override
                    public void onFinish(boolean success, String tag) {

                    }

                    @Override
                    public void onError(String message, String tag) {
                        showToast(message);
                        mBtnSubmit.setClickable(true);
                    }
                });
    }

    /**
     * Builds the meeting body from current form values; the expected count is sent as the raw
     * field text, not parsed as a number.
     */
    private void submit(String imgUrl) {
        Map<String, Object> param = new HashMap<>();
        param.put("meeting_subject", mEtMeetingTitle.getText().toString());
        param.put("address", mEtMeetingLocation.getText().toString());
        param.put("meeting_img_url", imgUrl);
        param.put("expected_apply_num", mEtMeetingExpectedCount.getText().toString());
        param.put("start_time", mMeetingStartTime);
        param.put("end_time", mMeetingEndTime);
        param.put("trip_submit_deadline", mApplyExpiredTime);
        Map<String, String> header = new CustomHeader().token(mSession.getAccessToken()).build();
        DdcdRequestUtil.postJson(
                "[create meeting]",
                RequestConstant.build("/meetings"), param, header,
                new DdcdListener<Object>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(Object response, String tag) {
                        // On success the form and submit mask are hidden and the result panel with
                        // its close button is shown in their place.
                        mMeetingFormContainer.setVisibility(View.GONE);
                        mLlSubmitMask.setVisibility(View.GONE);
                        mResultMessageContainer.setVisibility(View.VISIBLE);
                        mBtnClose.setVisibility(View.VISIBLE);
                        // Marks the outcome as OK so the activity that started this one can tell a
                        // meeting was created.
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onFailure(int code, String message, String data, String tag) {
                        showToast(message);
                    }

                    @Override
                    public void onFinish(boolean success, String tag) {
                        // Runs after either outcome, so success, failure and error all re-enable
                        // the button.
                        mBtnSubmit.setClickable(true);
                    }

                    @Override
                    public void onError(String message, String tag) {
                        showToast(message);
                    }
                }
        );
    }

    /**
     * Opens the picker in single-day mode for the sign-up deadline; the slide animation is
     * reversed in DatePickerActivity.onFinish.
     */
    private void setExpiredTime() {
        Intent dateIntent = new Intent(this, DatePickerActivity.class);
        dateIntent.putExtra("isSingleSelection", true);
        startActivityForResultDefault(dateIntent,
                REQUEST_CODE_SELECT_DATETIME);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
    }

    /**
     * Opens the picker in range mode for the meeting's start and end days.
     */
    private void setMeetingTime() {
        Intent dateIntent = new Intent(this, DatePickerActivity.class);
        dateIntent.putExtra("isSingleSelection", false);
        startActivityForResultDefault(dateIntent,
                REQUEST_CODE_SELECT_DATETIME);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
    }

    /**
     * Shows only the frame at index and hides the rest; an index outside 0 to 2 hides all three.
     */
    private void selectTemplate(int index) {
        for (int i = 0; i < mPosterList.length; i++) {
            if (i == index) {
                mPosterList[i].setVisibility(View.VISIBLE);
            } else {
                mPosterList[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * 自适应海报高度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // By the time the window gains or loses focus the container has been laid out, so its
        // width is known for resize.
        super.onWindowFocusChanged(hasFocus);
        resize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result leaves the previous poster and dates untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_SELECT_POSTER) {
            // Both extras are read on every poster result, overwriting any earlier choice before
            // the views are updated.
            mSelectedPhotoPath = data.getStringExtra("selected_poster_path");
            mSelectedTemplateIndex = data.getIntExtra("selected_template_index", -1);
            if (!StringUtil.isNullOrEmpty(mSelectedPhotoPath)) {
                setPosterPhoto(mSelectedPhotoPath);
            } else if (mSelectedTemplateIndex != -1) {
                setPosterTemplate(mSelectedTemplateIndex);
            }
        } else if (requestCode == REQUEST_CODE_SELECT_DATETIME) {
            boolean singleSelection = data.getBooleanExtra("isSingleSelection", false);
            if (singleSelection) {
                int year = data.getIntExtra("year", 0);
                int month = data.getIntExtra("month", 0);
                int day = data.getIntExtra("day", 0);
                // The deadline does not appear on any template, so no re-render is needed here.
                mTvExpiredTime.setText(DateUtil.formatCommonDateStr(year, month, day));
                mApplyExpiredTime = DateUtil.getTimestamp(year, month, day);
            } else {
                // Missing range extras default to 0 and are passed as-is to DateUtil.
                int startYear = data.getIntExtra("startYear", 0);
                int startMonth = data.getIntExtra("startMonth", 0);
                int startDay = data.getIntExtra("startDay", 0);
                int endYear = data.getIntExtra("endYear", 0);
                int endMonth = data.getIntExtra("endMonth", 0);
                int endDay = data.getIntExtra("endDay", 0);
                String dateStr = DateUtil.formatCommonDateStr(startYear, startMonth, startDay)
                        + "-"
                        + DateUtil.formatCommonDateStr(endYear, endMonth, endDay);
                mTvMeetingTime.setText(dateStr);

                mMeetingStartTime = DateUtil.getTimestamp(startYear, startMonth, startDay);
                mMeetingEndTime = DateUtil.getTimestamp(endYear, endMonth, endDay);
                // Templates show the start date (and template 2 the whole range), so the visible
                // one is refreshed.
                formatPosterTemplate();
            }
        }
    }

    private void setPosterPhoto(String photoPath) {
        mIvPoster.setVisibility(View.VISIBLE);
        mFlPosterTemplateContainer.setVisibility(View.GONE);
        // Clearing the template index keeps upload from choosing a stale template later.
        mSelectedTemplateIndex = -1;
        Glide.with(this).load(photoPath).placeholder(R.mipmap.bg_poster_3rd).into(mIvPoster);
    }

    private void setPosterTemplate(int templateIndex) {
        mIvPoster.setVisibility(View.GONE);
        mFlPosterTemplateContainer.setVisibility(View.VISIBLE);
        // Clearing the photo path lets upload's template branch run, since the photo check comes
        // first.
        mSelectedPhotoPath = "";
        selectTemplate(templateIndex);
        formatPosterTemplate();
    }

    /**
     * 自适应海报高度
     */
    private void resize() {
        ViewGroup.LayoutParams lp = mFlMeetingPosterContainer.getLayoutParams();
        // Keeps a 5:3 width-to-height ratio with integer division, e.g. width 1080 gives height
        // 648.
        lp.height = mFlMeetingPosterContainer.getWidth() * 3 / 5;
        mFlMeetingPosterContainer.setLayoutParams(lp);
    }

    /**
     * Writes form values only into the views of the selected template; with index -1 it does
     * nothing, so the watchers are harmless before a template is chosen.
     */
    private void formatPosterTemplate() {
        if (mSelectedTemplateIndex == 0) {
            mTvPoster1stMeetingTitle.setText(mEtMeetingTitle.getText().toString());
            // Template 0 combines start date and location in one line, e.g. "<start date> /
            // <location>".
            mTvPoster1stMeetingInfo.setText(String.format("%s / %s",
                    DateUtil.formatCommonDateStr(mMeetingStartTime),
                    mEtMeetingLocation.getText().toString()));
        } else if (mSelectedTemplateIndex == 1) {
            mLtvPoster2ndStartTime.setText("");
            mLtvPoster2ndStartTime.setText(DateUtil.formatCommonDateStr(mMeetingStartTime));
            mTvPoster2ndMeetingTitle.setText(mEtMeetingTitle.getText().toString());
            mLtvPoster2ndAddress.setText("");
            mLtvPoster2ndAddress.setText(mEtMeetingLocation.getText().toString());
        } else if (mSelectedTemplateIndex == 2) {
            mTvPoster3rdMeetingTitle.setText(mEtMeetingTitle.getText().toString());
            mTvPoster3rdMeetingAddress.setText(mEtMeetingLocation.getText().toString());
            // Template 2 shows the whole range as "<start>-<end>", each formatted from the stored
            // timestamps.
            mTvPoster3rdMeetingPeriod.setText(
                    String.format("%s-%s",
                            DateUtil.formatCommonDateStr(mMeetingStartTime),
                            DateUtil.formatCommonDateStr(mMeetingEndTime)));
        }
    }

}
