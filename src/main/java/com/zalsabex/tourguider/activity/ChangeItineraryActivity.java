/*
 * Searches guest trip orders by name and lets the user cancel or change one. A search starts from
 * the launch intent's "searchKey", from the keyboard search action, or from a CommonSearchActivity
 * result, and the orders returned fill the adapter. A row button stores its trip in
 * mProcessingTripInfo and opens either a confirm dialog, which leads to a DELETE, or a change
 * dialog, which leads to a JSON PUT with a schedule and a picked time. Both success paths open
 * HintActivity for request code 1013. Its return re-runs the last search so the list shows the
 * updated state.
 */
package com.zalsabex.tourguider.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.adapter.ChangeItineraryAdapter;
import com.zalsabex.tourguider.component.ChangeItineraryDialog;
import com.zalsabex.tourguider.component.CommonLogoDialog;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.SearchGuestOrderInfoResponse;
import com.zalsabex.tourguider.util.EditTextUtil;
import com.zalsabex.tourguider.util.StringUtil;
import com.zalsabex.tourguider.view.LRecyclerView;
import com.zalsabex.tourguider.vo.GuestOrderInfoVo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeItineraryActivity extends BaseActivity implements ChangeItineraryAdapter.OnItemClickListener,
        CommonLogoDialog.OnDialogClickListener,
        ChangeItineraryAdapter.OnButtonClickListener , ChangeItineraryDialog.OnDialogClickListener,
        View.OnClickListener, TextView.OnEditorActionListener{

    private LRecyclerView mRecyclerViewItinerary;
    private CommonLogoDialog mCommonLogoDialog;
    private ChangeItineraryAdapter mAdapterChangeItinerary;
    private ChangeItineraryDialog mChangeItineraryDialog;
    private ImageView mIvBack;
    private LinearLayout mEmptyView;
    private EditText mEtSearchText;
    private TextView mTvResultCount;

    /**
     * Holds the trip whose row button was pressed last, and both dialogs act on it. onButtonClick
     * sets it before either dialog is shown.
     */
    private GuestOrderInfoVo mProcessingTripInfo;
    /**
     * The last query, reused to refresh the list after HintActivity returns. It stays null until a
     * search has run.
     */
    private String             mCurrentKeyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_itinerary);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mRecyclerViewItinerary = (LRecyclerView) findViewById(R.id.rv_itinerary);
        mEmptyView = (LinearLayout) findViewById(R.id.ll_empty_view);
        mEtSearchText = (EditText) findViewById(R.id.et_search_text);
        mTvResultCount = (TextView) findViewById(R.id.tv_result_count);
    }

    @Override
    protected void initData() {
        mAdapterChangeItinerary = new ChangeItineraryAdapter(this);
        mAdapterChangeItinerary.setOnItemClickListener(this);
        mAdapterChangeItinerary.setOnButtonClickListener(this);

        mRecyclerViewItinerary.setLayoutManager(new LinearLayoutManager(mRecyclerViewItinerary.getContext()));
        mRecyclerViewItinerary.setEmptyView(mEmptyView);
        mRecyclerViewItinerary.setAdapter(mAdapterChangeItinerary);

        mCommonLogoDialog = new CommonLogoDialog(this);
        mCommonLogoDialog.setOnDialogClickListener(this);
        mChangeItineraryDialog = new ChangeItineraryDialog(this);
        mChangeItineraryDialog.setOnDialogClickListener(this);

        mEtSearchText.setOnEditorActionListener(this);

        mIvBack.setOnClickListener(this);
        mEtSearchText.setOnClickListener(this);

        Intent intent = getIntent();
        // An absent or empty searchKey leaves the list empty until the user searches.
        if(intent != null){
            String key = intent.getStringExtra("searchKey");
            if(!StringUtil.isNullOrEmpty(key)){
                mEtSearchText.setText(key);
                search(key);
            }
        }
    }

    @Override
    public void onItemClick(int position, GuestOrderInfoVo tripInfo) {

    }

    @Override
    public void onDialogClick(Dialog dialog, boolean actionSubmit) {
        // Dismissing without confirming passes false, and nothing is sent.
        if(actionSubmit){
            //取消行程
            cancelTrip(mProcessingTripInfo);
        }
    }

    @Override
    public void onButtonClick(int position, GuestOrderInfoVo tripInfo, ChangeItineraryAdapter.ActionType actionType) {
        // Stored before the dialog opens so that the later submit callback knows which order to
        // act on.
        mProcessingTripInfo = tripInfo;

        if(actionType == ChangeItineraryAdapter.ActionType.CANCEL_ITINERARY){
            //取消行程
            mCommonLogoDialog.show();
        }else if(actionType == ChangeItineraryAdapter.ActionType.CHANGE_ITINERARY){
            //更改行程
            mChangeItineraryDialog.show();
        }
    }

    @Override
    public void onDialogClose(Dialog dialog) {
        //什么也不做
    }

    @Override
    public boolean onDialogSubmit(Dialog dialog, String schedule, long time) {
        // The dialog receives false when a field check fails. It receives true once the change
        // request has been sent.
        return changeItinerary(mProcessingTripInfo, schedule, time);
    }

    @Override
    public void onChooseTime() {
        // The six flags show year, month, day, hour and minute, and hide seconds.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Calendar.MONTH is zero-based and is passed through unchanged. For example, 5
                // March at 14:30 arrives as (year, 2, 5, 14, 30).
                mChangeItineraryDialog.setTime(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE));
            }
        }).isDialog(true).setType(new boolean[]{true,true,true,true,true,false}).build();

        pvTime.show();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.et_search_text:
                toSearchPage();
                break;
        }
    }

    private void toSearchPage() {
        Intent intent = new Intent(this, CommonSearchActivity.class);
        // The default variant opens the search page without the slide animation. Request code 1003
        // is matched below.
        startActivityForResultDefault(intent, 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1003) {
                // The search page returns its text under "key_text". Empty text keeps the current
                // list and query.
                String queryKey = data.getStringExtra("key_text");
                if(!StringUtil.isNullOrEmpty(queryKey)){
                    mCurrentKeyText = queryKey;
                    search(mCurrentKeyText);
                }
            }else if(requestCode == 1013){
                //监听是否操作成功
                boolean actionSubmit = data.getBooleanExtra("actionSubmit", false);
                if(actionSubmit){
                    search(mCurrentKeyText);
                }else{
                    search(mCurrentKeyText);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The method returns true for every action, so the editor consumes them all. Only the
        // search action hides the keyboard and runs a query.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            EditTextUtil.hideSoftInput(this);
            //搜索用户
            search(mEtSearchText.getText().toString());
        }

        return true;
    }

    private void search(String queryKey) {
        // The query is recorded before the request, so a later refresh repeats it even if this
        // request fails.
        mCurrentKeyText = queryKey;
        Map<String, String> params = new HashMap<>();
        // q_name carries the typed name text as given, and no trimming is done.
        params.put("q_name", queryKey);

        // Uses the access token of the session that BaseActivity loaded in onCreate.
        Map<String, String> headers = new CustomHeader().token(mSession.getAccessToken()).
                build();

        DdcdRequestUtil.get("[search guest order]", RequestConstant.build("/meetings/guest/trip"), params, headers, new DdcdListener<SearchGuestOrderInfoResponse>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(SearchGuestOrderInfoResponse response, String tag) {
                List<GuestOrderInfoVo> tripInfoList = response.getOrderList();

                mAdapterChangeItinerary.setList(tripInfoList);
                mAdapterChangeItinerary.notifyDataSetChanged();

                mRecyclerViewItinerary.setEmptyViewVisible(true);
                mAdapterChangeItinerary.notifyDataSetChanged();

                // A null order list counts as zero and hides the count label. Three orders, for
                // example, show the label with the number 3.
                int count = tripInfoList == null ? 0 : tripInfoList.size();
                if (count == 0) {
                    mTvResultCount.setVisibility(View.GONE);
                } else {
                    mTvResultCount.setVisibility(View.VISIBLE);
                    mTvResultCount.setText(String.format("搜索到%s条结果", count));
                }
            }

            @Override
            public void onFailure(int code, String error, String data, String tag) {

                showToast(error);
            }

            @Override
            public void onFinish(boolean success, String tag) {

            }

            @Override
            public void onError(String message, String tag) {

                showToast(message);
            }
        });
    }


    private void cancelTrip(GuestOrderInfoVo tripInfo) {
        Map<String, String> params = new HashMap<>();
        // The order number alone identifies the trip to delete.
        params.put("order_no", tripInfo.getOrderNo());

        Map<String, String> headers = new CustomHeader().token(mSession.getAccessToken()).
                build();

        DdcdRequestUtil.delete("[cancel guest trip]", RequestConstant.build("/meetings/guest/trip"), params, headers, new DdcdListener<Object>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(Object response, String tag) {
                // A successful cancel leads to the same hint screen as a change, so the caller's
                // refresh path is shared.
                onChangeItinerary();
            }

            @Override
            public void onFailure(int code, String error, String data, String tag) {

                showToast(error);
            }

            @Override
            public void onFinish(boolean success, String tag) {

            }

            @Override
            public void onError(String message, String tag) {

                showToast(message);
            }
        });
    }

    private boolean changeItinerary(GuestOrderInfoVo tripInfo, String schedule, long time) {
        //行程为空
        if (tripInfo == null) {
            showToast("请选择用户行程");
            return false;
        }

        //车次为空
        if (StringUtil.isNullOrEmpty(schedule)) {
            showToast("请输入航班号/高铁车次");
            return false;
        }

        //时间为空
        if (time == 0) {
            showToast("请选择预计到达时间");
            return false;
        }


        // An Object map is used so that trip_time goes out as a number, not a string.
        Map<String, Object> params = new HashMap<>();
        params.put("trip_type", tripInfo.getTripType());
        params.put("trip_number", schedule);
        params.put("trip_time", time);
        params.put("order_no", tripInfo.getOrderNo());

        Map<String, String> headers = new CustomHeader().token(mSession.getAccessToken()).
                build();

        // String.format fills the %s in the built URL with the order number, so order_no appears
        // in both the query string and the body.
        String path = String.format(RequestConstant.build("/meetings/guest/trip?order_no=%s"), tripInfo.getOrderNo());

        DdcdRequestUtil.putJson("[change guest trip]",path, params, headers, new DdcdListener<Object>() {
            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(Object response, String tag) {
                //跳转到hint页面
                onChangeItinerary();
            }

            @Override
            public void onFailure(int code, String error, String data, String tag) {

                showToast(error);
            }

            @Override
            public void onFinish(boolean success, String tag) {

            }

            @Override
            public void onError(String message, String tag) {

                showToast(message);
            }
        });

        // true means the request was sent, not that the server accepted it. Server failures are
        // reported later by toast.
        return true;
    }

    private void onChangeItinerary() {
        Intent intent = new Intent(this, HintActivity.class);
        intent.putExtra("activityTitle", "更改嘉宾行程");
        intent.putExtra("hint1st", "嘉宾信息已成功修改");
        intent.putExtra("buttonLabel", "返回首页");
        intent.putExtra("hintIcon", R.mipmap.ic_hint_icon_assigned);
        // Request code 1013 is what onActivityResult matches to refresh the list.
        startActivityForResult(intent, 1013);
    }
}
