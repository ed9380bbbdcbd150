/*
 * Lists the logged-in user's meetings for one status filter and shows an empty view whose hint and
 * create button depend on that filter. newInstance packs the status code and the session, as JSON,
 * into the arguments, and onCreate restores them. initView binds the views and sets the empty-view
 * texts, onActivityCreated attaches the adapter and listeners, and initMeetingList fetches the
 * list with the session token. The request callback uses the adapter created in onActivityCreated,
 * so that step must run before a response arrives. Tapping a meeting opens its details unless it
 * is still under review, and a meeting created from here reloads the list.
 */
package com.zalsabex.tourguider.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.activity.CreateMeetingActivity;
import com.zalsabex.tourguider.activity.MeetingInfoActivity;
import com.zalsabex.tourguider.adapter.MyMeetingListAdapter;
import com.zalsabex.tourguider.constant.EMyMeetingType;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.PaginationResponse;
import com.zalsabex.tourguider.util.ToastUtil;
import com.zalsabex.tourguider.view.LRecyclerView;
import com.zalsabex.tourguider.vo.MeetingBaseInfoVo;
import com.zalsabex.tourguider.vo.SessionVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment listens both for adapter item taps and for clicks on the create-meeting button.
 */
public class MyMeetingFragment extends BaseFragment implements MyMeetingListAdapter.OnItemClickListener, View.OnClickListener {
    private static final String ARG_MY_MEETING_TYPE = "my_meeting_type";
    /**
     * The session is stored as a fastjson string and parsed back into a SessionVo in onCreate.
     */
    private static final String ARG_SESSION = "session";

    /**
     * Holds an EMyMeetingType code; it is sent as the meeting_status query value and picks the
     * empty-view texts in resetEmptyView.
     */
    private int mMyMeetingType;
    /**
     * Stays null when there are no arguments or the session JSON fails to parse; initMeetingList
     * reads its access token.
     */
    private SessionVo mSession;

    private LRecyclerView mRecyclerViewMeeting;
    private LinearLayout mLlEmptyView;
    private TextView mTvEmptyViewHint;
    private Button mBtnCreateMeeting;

    private MyMeetingListAdapter mAdapterMeeting;

    /**
     * 创建Fragment实例
     * @param myMeetingType 我的会议类型
     * @param session       登录信息
     * @return              Fragment
     */
    public static MyMeetingFragment newInstance(EMyMeetingType myMeetingType, SessionVo session) {
        MyMeetingFragment fragment = new MyMeetingFragment();
        Bundle args = new Bundle();
        // The enum's int code is stored rather than the enum itself, so it fits an int bundle
        // entry.
        args.putInt(ARG_MY_MEETING_TYPE, myMeetingType.code());
        String argJson = JSONObject.toJSONString(session);
        args.putString(ARG_SESSION, argJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no stored type this reads 0, EMyMeetingType.ALL's code, so the fragment lists
            // all meetings.
            mMyMeetingType = getArguments().getInt(ARG_MY_MEETING_TYPE);
            // With no stored session the string is null, and the parse result is caught below.
            String argJson = getArguments().getString(ARG_SESSION, null);
            // Any parse failure leaves mSession null instead of letting onCreate throw.
            try {
                mSession = JSONObject.parseObject(argJson, SessionVo.class);
            } catch (Exception e) {
                mSession = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_meeting, container, false);
    }

    @Override
    protected void initView(View view) {
        this.mRecyclerViewMeeting   = (LRecyclerView)view.findViewById(R.id.rv_my_meeting);
        this.mLlEmptyView           = (LinearLayout)view.findViewById(R.id.ll_empty_view);
        this.mBtnCreateMeeting      = (Button)view.findViewById(R.id.btn_to_create_meeting);
        this.mTvEmptyViewHint       = (TextView)view.findViewById(R.id.tv_empty_view_hint);
        // Relies on mMyMeetingType, which onCreate sets before the view is created.
        this.resetEmptyView();
    }

    @Override
    protected void initData() {
        this.initMeetingList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.mRecyclerViewMeeting.setLayoutManager(new LinearLayoutManager(mRecyclerViewMeeting.getContext()));
        // The LRecyclerView shows mLlEmptyView in place of the list once that is enabled in the
        // load callback.
        this.mRecyclerViewMeeting.setEmptyView(this.mLlEmptyView);
        this.mAdapterMeeting        = new MyMeetingListAdapter(getActivity());
        this.mRecyclerViewMeeting.setAdapter(this.mAdapterMeeting);
        this.mAdapterMeeting.setOnItemClickListener(this);

        this.mBtnCreateMeeting.setOnClickListener(this);
    }

    @Override
    public void onItemClick(int position, MeetingBaseInfoVo item) {
        // Meetings still under review are compared against the VERIFYING code and only get a
        // toast, not the details screen.
        if (item.getStatus() == EMyMeetingType.VERIFYING.code()) {
            ToastUtil.showToast(getContext(), "会议正在审核中，请稍后进入");
        } else {
            Intent intent = new Intent(getActivity(), MeetingInfoActivity.class);
            // The details screen gets the meeting id under the "meetingId" extra.
            intent.putExtra("meetingId", item.getMeetingId());
            startActivity(intent);
        }
    }

    /**
     * 初始化我的会议列表
     */
    private void initMeetingList() {
        Map<String, String> params = new HashMap<>();
        // Asks only for page 1 with a limit of 50, so a user with 60 meetings sees just the first
        // 50; no later page is requested.
        params.put("limit", 50 + "");
        params.put("page", 1 + "");
        params.put("meeting_status", mMyMeetingType + "");

        // Besides the token, the header map carries the client defaults that CustomHeader copies
        // in at construction.
        Map<String, String> headers = new CustomHeader().token(mSession.getAccessToken()).build();

        // The TypeReference lets the data be parsed as a PaginationResponse of MeetingBaseInfoVo
        // with its element type kept.
        DdcdRequestUtil.get("[my meeting list]", RequestConstant.build("/meetings"), params, headers, new DdcdListener<PaginationResponse<MeetingBaseInfoVo>>() {
            @Override
            public void onStart(String tag) {}
            @Override
            public void onSuccess(PaginationResponse<MeetingBaseInfoVo> response, String tag) {
                Log.d("[teteteet]", JSONObject.toJSONString(response));
                // A null result becomes an empty list, so the adapter always gets a list and the
                // empty view can appear.
                mAdapterMeeting.setList(
                        response.getResult() == null ? new ArrayList<MeetingBaseInfoVo>() : response.getResult());
                mAdapterMeeting.notifyDataSetChanged();
                // The empty view is switched on only inside the success callback, after a response
                // has arrived.
                mRecyclerViewMeeting.setEmptyViewVisible(true);
                mAdapterMeeting.notifyDataSetChanged();
            }
            @Override
            public void onFailure(int code, String message, String data, String tag) {
                // Business failures and transport errors both just toast the message and leave the
                // current list unchanged.
                ToastUtil.showToast(mRecyclerViewMeeting.getContext(), message);
            }
            @Override
            public void onError(String message, String tag) {
                ToastUtil.showToast(mRecyclerViewMeeting.getContext(), message);
            }
            @Override
            public void onFinish(boolean successful, String tag) { }

        }, new TypeReference<PaginationResponse<MeetingBaseInfoVo>>(){});
    }

    /**
     * 根据会议状态的不同，设置空视图信息
     */
    private void resetEmptyView() {
        // Only the ALL filter shows the create button; a code matching none of the four branches
        // leaves the layout's default texts and visibility.
        if (mMyMeetingType == EMyMeetingType.VERIFYING.code()) {
            // 审核中的
            this.mBtnCreateMeeting.setVisibility(View.GONE);
            this.mTvEmptyViewHint.setText(R.string.message_meeting_list_empty_view_verifying);
        } else if (mMyMeetingType == EMyMeetingType.PROCESSING.code()) {
            // 进行中的
            this.mBtnCreateMeeting.setVisibility(View.GONE);
            this.mTvEmptyViewHint.setText(R.string.message_meeting_list_empty_view_processing);
        } else if (mMyMeetingType == EMyMeetingType.FINISH.code()) {
            // 已结束的
            this.mBtnCreateMeeting.setVisibility(View.GONE);
            this.mTvEmptyViewHint.setText(R.string.message_meeting_list_empty_view_finished);
        } else if (mMyMeetingType == EMyMeetingType.ALL.code()){
            // 全部的
            this.mBtnCreateMeeting.setVisibility(View.VISIBLE);
            this.mTvEmptyViewHint.setText(R.string.message_meeting_list_empty_view_no_meeting);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The create button is the only view registered for clicks here.
            case R.id.btn_to_create_meeting:
                this.toCreateMeeting();
                break;
        }
    }

    /**
     * 进入创建会议页
     */
    private void toCreateMeeting() {
        Intent intent = new Intent(getActivity(), CreateMeetingActivity.class);
        // Request code 1 is sent, but onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result reloads the list from page 1 with the same filter.
        if (resultCode == Activity.RESULT_OK) {
            this.initMeetingList();
        }
    }

    
}
