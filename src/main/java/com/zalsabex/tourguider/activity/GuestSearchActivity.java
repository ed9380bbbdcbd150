/*
 * Searches a meeting's guests by name and, for unassigned guests, books a car for a selected
 * group. The meeting id and guest type arrive as intent extras, and the type picks both the search
 * endpoint and which action bar is shown. Booking runs as a chain. bookCar snapshots the selected
 * rows into mSelectedGuestInfoList, then fetches cars grouped by type and shows a two-level
 * picker. processBookingCar then posts one trip per selected guest. On success those rows are
 * dropped from the list and their order numbers are collected in mAssignedOrderList, which goes
 * back to the caller as a JSON string when the screen closes.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.OptionsPickerView;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.adapter.GuestListAdapter;
import com.zalsabex.tourguider.constant.ECarType;
import com.zalsabex.tourguider.constant.EGuestType;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.PaginationResponse;
import com.zalsabex.tourguider.util.EditTextUtil;
import com.zalsabex.tourguider.view.LRecyclerView;
import com.zalsabex.tourguider.vo.CarInfoVo;
import com.zalsabex.tourguider.vo.GuestInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuestSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, GuestListAdapter.OnItemSelectListener {
    private EditText mEtSearchText;
    private ImageView mIvSelectAll;
    private LinearLayout mLlSelectAllMask;
    private View mBtnCancel;
    private LRecyclerView mRecyclerViewGuest;
    private Button mBtnBook;

    private GuestListAdapter mAdapterGuest;
    private int mMeetingId;

    private List<GuestInfoVo> mCurrentGuestInfoList;
    private List<GuestInfoVo> mSelectedGuestInfoList;
    private LinearLayout mEmptyView;
    /**
     * Collects the order numbers booked during this screen's lifetime, across bookings, and is
     * returned on close.
     */
    private List<String> mAssignedOrderList;
    /**
     * Stays UNASSIGNED unless the guestType extra matches the ASSIGNED code.
     */
    private EGuestType mCurrentGuestType = EGuestType.UNASSIGNED;
    private Button mBtnChangeItinerary;
    private LinearLayout mLlBookBtnContainer;
    /**
     * Maps each car type code, as a string, to its cars; it is filled from the car list response.
     */
    private Map<String, List<CarInfoVo>> mCurrentCarMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guest_search);
        mEtSearchText = (EditText) findViewById(R.id.et_search_text);
        mBtnCancel = findViewById(R.id.tv_cancel);
        mBtnBook = (Button) findViewById(R.id.btn_book_enabled);
        mIvSelectAll = (ImageView) findViewById(R.id.iv_radio);
        mLlSelectAllMask = (LinearLayout) findViewById(R.id.ll_select_all_mask);
        mRecyclerViewGuest = (LRecyclerView) findViewById(R.id.rv_guest);
        mEmptyView = (LinearLayout) findViewById(R.id.ll_empty_view);
        mLlBookBtnContainer = (LinearLayout) findViewById(R.id.ll_book_container);
        mBtnChangeItinerary = (Button) findViewById(R.id.btn_change_itinerary);
    }

    @Override
    protected void initData() {
        mBtnBook.setOnClickListener(this);
        mLlSelectAllMask.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnChangeItinerary.setOnClickListener(this);
        mEtSearchText.setOnEditorActionListener(this);
        // Opens the soft keyboard on the search field so typing can start at once.
        EditTextUtil.showSoftInputFromWindow(this, mEtSearchText);

        // get params info from previous activity
        Intent intent = getIntent();
        // A missing extra yields 0, which is treated as an invalid meeting below.
        mMeetingId = intent.getIntExtra("meetingId", 0);

        int guestTypeCode = intent.getIntExtra("guestType", 0);
        // guest state init
        if (guestTypeCode == EGuestType.ASSIGNED.code()) {
            mCurrentGuestType = EGuestType.ASSIGNED;
            mBtnChangeItinerary.setVisibility(View.VISIBLE);
            mLlBookBtnContainer.setVisibility(View.GONE);
        } else if (guestTypeCode == EGuestType.UNASSIGNED.code()) {
            mCurrentGuestType = EGuestType.UNASSIGNED;
            mBtnChangeItinerary.setVisibility(View.GONE);
            mLlBookBtnContainer.setVisibility(View.VISIBLE);
        }

        if (mMeetingId == 0) {
            // Only warns; the screen stays open and later requests use meeting id 0.
            Toast.makeText(this, "会议id异常，请重新打开页面", Toast.LENGTH_LONG).show();
        }

        mCurrentGuestInfoList = new ArrayList<>();
        mSelectedGuestInfoList = new ArrayList<>();
        mCurrentCarMap = new HashMap<>();
        mAssignedOrderList = new ArrayList<>();

        // recycler view
        mRecyclerViewGuest.setLayoutManager(new LinearLayoutManager(this));
        mAdapterGuest = new GuestListAdapter(this);
        mRecyclerViewGuest.setEmptyView(mEmptyView);
        mRecyclerViewGuest.setAdapter(mAdapterGuest);
        // The adapter gets its listener and guest type before any search fills it.
        mAdapterGuest.setOnItemSelectListener(this);
        mAdapterGuest.setGuestType(mCurrentGuestType);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_cancel:
                onClose();
                break;
            case R.id.btn_change_itinerary:
                changeItinerary();
                break;
            case R.id.ll_select_all_mask:
                selectAll();
                break;
            case R.id.btn_book_enabled:
                // The button is disabled first so a double tap cannot start two car lookups.
                // bookCar re-enables it on an empty selection, and the car request's onFinish
                // re-enables it otherwise.
                mBtnBook.setClickable(false);
                bookCar();
                break;
        }
    }

    private void selectAll() {
        boolean isSelectedAll = false;
        // Toggles against the icon's current state: if it is not selected, every row becomes
        // selected; otherwise every row is deselected.
        if (!mIvSelectAll.isSelected()) {
            isSelectedAll = true;
        }

        mIvSelectAll.setSelected(isSelectedAll);
        for (GuestInfoVo guestInfo : mCurrentGuestInfoList) {
            guestInfo.setSelected(isSelectedAll);
        }

        mAdapterGuest.notifyDataSetChanged();
    }

    private void changeItinerary() {
        Intent intent = new Intent(this, ChangeItineraryActivity.class);
        startActivity(intent);
    }

    private void bookCar() {
        mSelectedGuestInfoList.clear();
        // Rebuilds the snapshot from the row flags on each press, so it matches the list as it is
        // at that moment.
        for (int i = 0; i < mCurrentGuestInfoList.size(); i++) {
            if (mCurrentGuestInfoList.get(i).isSelected()) {
                mSelectedGuestInfoList.add(mCurrentGuestInfoList.get(i));
            }
        }

        // With nothing selected, warns and makes the button clickable again without sending any
        // request.
        if (mSelectedGuestInfoList.size() == 0) {
            Toast.makeText(this, "请选择嘉宾", Toast.LENGTH_LONG).show();
            mBtnBook.setClickable(true);
        } else {
            Map<String, String> params = new HashMap<>();
            Map<String, String> headers = new CustomHeader().token(mSession.getAccessToken()).build();

            // The TypeReference lets the response parse into a map from type code to car list.
            DdcdRequestUtil.get("[car list]", RequestConstant.build("/cars"), params, headers, new DdcdListener<Map<String, List<CarInfoVo>>>() {
                @Override
                public void onStart(String tag) {

                }

                @Override
                public void onSuccess(Map<String, List<CarInfoVo>> response, String tag) {
                    // A null response keeps the previous car map and shows no picker.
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
                    // Re-enables the book button once the car request ends.
                    mBtnBook.setClickable(true);
                }

                @Override
                public void onError(String message, String tag) {
                    showToast(message);
                }
            }, new TypeReference<Map<String, List<CarInfoVo>>>() {
            });
        }
    }

    private void showCarPickerView() {
        // carTypeList and carNameList are filled in the same loop, so index i in one matches index
        // i in the other. The picker's first and second columns rely on this.
        List<String> carTypeList = new ArrayList<>();
        final List<List<String>> carNameList = new ArrayList<>();

        final Map<String, CarInfoVo> carMap = new HashMap<>();
        Set<Map.Entry<String, List<CarInfoVo>>> entrySet = mCurrentCarMap.entrySet();

        for (Map.Entry<String, List<CarInfoVo>> entry : entrySet) {
            List<CarInfoVo> carInfoList = entry.getValue();
            List<String> carNames = new ArrayList<>();
            // Keys must parse as integers, otherwise parseInt throws NumberFormatException;
            // unknown codes show as an empty label.
            carTypeList.add(getCarTypeName(Integer.parseInt(entry.getKey())));

            for (CarInfoVo carInfo : carInfoList) {
                carNames.add(carInfo.getCarName());
                // Cars are later looked up by name alone, so if two cars share a name the one seen
                // last wins.
                carMap.put(carInfo.getCarName(), carInfo);
            }
            carNameList.add(carNames);
        }

        OptionsPickerView pvCarPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the type column and options2 the car within it. E.g. options1 = 1
                // and options2 = 0 pick the first car name in the second type group, which is then
                // mapped back to its CarInfoVo.
                CarInfoVo infoVo = carMap.get(carNameList.get(options1).get(options2));
                processBookingCar(infoVo);
            }
        }).build();
        pvCarPickerView.setPicker(carTypeList, carNameList);
        pvCarPickerView.show();
    }


    private String getCarTypeName(int carType) {
        if (carType == ECarType.CARPOOL.code()) {
            return "拼车";
        } else if (carType == ECarType.SPECIAL.code()) {
            return "专车";
        } else {
            return "";
        }
    }

    private void processBookingCar(CarInfoVo carInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("meeting_id", mMeetingId);
        params.put("user_id", mSession.getUserId());

        List<Map<String, Object>> tripInfoList = new ArrayList<>();

        // A new list per request, so the success callback records exactly the orders sent in it.
        final List<String> assignedOrderList = new ArrayList<>();
        for (GuestInfoVo guestInfoVo : mSelectedGuestInfoList) {
            Map<String, Object> tripInfo = new HashMap<>();
            tripInfo.put("order_no", guestInfoVo.getOrderNo());
            // Sends one trip entry per selected guest, each carrying the chosen car's name as its
            // model.
            tripInfo.put("car_type", 0);
            tripInfo.put("car_model", carInfo.getCarName());

            tripInfoList.add(tripInfo);
            assignedOrderList.add(guestInfoVo.getOrderNo());
        }
        params.put("guest_trip_info", tripInfoList);

        Map<String, String> headers = new CustomHeader().token(mSession.getAccessToken()).build();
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

    private void onAssignSuccess(List<String> assignedOrderList) {
        Toast.makeText(this, "选车信息提交成功", Toast.LENGTH_LONG).show();

        List<GuestInfoVo> newList = new ArrayList<>();
        // Keeps only rows whose order was not in this booking, so a list replaced while the
        // request ran loses only those guests.
        for (int i = 0; i < mCurrentGuestInfoList.size(); i++) {
            if (!assignedOrderList.contains(mCurrentGuestInfoList.get(i).getOrderNo())) {
                newList.add(mCurrentGuestInfoList.get(i));
            }
        }

        // Appends rather than replaces, so order numbers from earlier bookings on this screen are
        // kept.
        mAssignedOrderList.addAll(assignedOrderList);
        mCurrentGuestInfoList = newList;
        mAdapterGuest.setList(mCurrentGuestInfoList);
        mAdapterGuest.notifyDataSetChanged();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                onSearch();
                break;
        }

        // Returns true for every action, so every editor action is consumed here; only the search
        // action triggers a query.
        return true;
    }

    protected void onSearch() {
        // load data
        EditTextUtil.hideSoftInput(this);

        String url;
        String tag;
        // The guest type fixed in initData chooses between the assigned and unassigned list
        // endpoints, with the meeting id formatted into the path.
        if (mCurrentGuestType == EGuestType.ASSIGNED) {
            url = String.format(RequestConstant.build("/meetings/%s/assigan"), mMeetingId);
            tag = "[assigned guest list]";
        } else {
            url = String.format(RequestConstant.build("/meetings/%s/unassigned"), mMeetingId);
            tag = "[unassigned guest list]";
        }

        Map<String, String> params = new HashMap<>();
        // Requests at most 50 guests, filtered by the name typed in the search field.
        params.put("limit", "50");
        params.put("q_name", mEtSearchText.getText().toString());

        Map<String, String> headers = new CustomHeader().token(mSession.getAccessToken()).build();
        DdcdRequestUtil.get(tag, url, params, headers, new DdcdListener<PaginationResponse<GuestInfoVo>>() {

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(PaginationResponse<GuestInfoVo> response, String tag) {
                // Only the result list is used. Each search replaces the whole list, so earlier
                // row selections are lost.
                initGuestListUI(response.getResult());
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

    private void initGuestListUI(List<GuestInfoVo> list) {
        // A null result becomes an empty list, so the later loops and the adapter never see null.
        mCurrentGuestInfoList = (list == null ? new ArrayList<GuestInfoVo>() : list);
        mAdapterGuest.setList(mCurrentGuestInfoList);
        mAdapterGuest.notifyDataSetChanged();
        mRecyclerViewGuest.setEmptyViewVisible(true);
        mAdapterGuest.notifyDataSetChanged();
    }

    protected void onClose() {
        EditTextUtil.hideSoftInput(this);

        Intent intent = new Intent();

        // Serializes the order numbers as a JSON array string, e.g. ["A1","B2"], or "[]" if
        // nothing was booked.
        String json = JSONObject.toJSONString(mAssignedOrderList);
        Log.d("[json]", json);
        intent.putExtra("assignedOrderList", json);

        // Always reports RESULT_OK, booked or not; the caller tells the difference from the list.
        setResult(RESULT_OK, intent);
        finishDefault();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through onClose so the booked order list is returned either way.
        onClose();
    }

    @Override
    public void onItemSelect(int position, GuestInfoVo item, boolean selected) {
        // Recomputes the select-all icon from every row's flag. With an empty list the loop never
        // runs and the icon shows as selected.
        boolean isAllSelected = true;
        for (GuestInfoVo guestInfoVo : mCurrentGuestInfoList) {
            if (!guestInfoVo.isSelected()) {
                isAllSelected = false;
                break;
            }
        }

        mIvSelectAll.setSelected(isAllSelected);
    }
}
