/*
 * Home tab with three navigation entries and an advertisement banner that has its own row of up to
 * four page indicators. The lifecycle order matters: onCreate restores the session from the
 * arguments, and initView binds the views and sizes the banner and indicator container to three
 * fifths of their width. initData then wires the click and page listeners and starts fetching the
 * ad list. A fetched list is cached through OfflineDataHelper, and a failed request shows the last
 * cached list instead. Both paths end in initAdvListUI, which trims the indicator array that
 * setIndicator walks on every page change.
 */
package com.zalsabex.tourguider.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.activity.ChangeItineraryActivity;
import com.zalsabex.tourguider.activity.CreateMeetingActivity;
import com.zalsabex.tourguider.activity.MyMeetingActivity;
import com.zalsabex.tourguider.component.GlideImageLoader;
import com.zalsabex.tourguider.constant.EDdcdImageType;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.context.OfflineDataHelper;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.AdvListResponse;
import com.zalsabex.tourguider.util.DdcdImageUtil;
import com.zalsabex.tourguider.vo.ImageVo;
import com.zalsabex.tourguider.vo.SessionVo;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Argument key under which newInstance stores the session as JSON text and onCreate reads it
     * back.
     */
    private static final String ARG_SESSION = "session";

    private View mViewCreateMeetingContainer;
    private View mViewMyMeetingContainer;
    private View mViewChangeItineraryContainer;
    private Button mBtnCreateMeeting;
    private Button mBtnMyMeeting;
    private Button mBtnChangeItinerary;
    private Banner mBannerAdv;
    private FrameLayout mFlIndicatorContainer;
    private View mViewIndicator1st;
    private View mViewIndicator2nd;
    private View mViewIndicator3rd;
    private View mViewIndicator4th;
    /**
     * Indicator slots in page order. initAdvListUI replaces this array with a prefix whose length
     * matches the image count, at most four, and setIndicator loops over whatever it holds.
     */
    private View[] mIndicatorList;
    /**
     * Parsed from the arguments in onCreate. It is null when no arguments were set or the JSON
     * failed to parse.
     */
    private SessionVo mSession;
    /**
     * Set in onAttach and cleared in onDetach. Attaching throws if the host does not implement the
     * interface.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The session travels as a JSON string in the arguments Bundle, so it is restored with those
     * arguments when the fragment is recreated; onCreate parses it back.
     */
    public static HomeFragment newInstance(SessionVo session) {
        String argJson = JSONObject.toJSONString(session);
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SESSION, argJson);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recreation goes through this no-argument constructor, so all state has to arrive through
     * newInstance's arguments.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String argJson = getArguments().getString(ARG_SESSION, null);
            // A parse failure leaves mSession null instead of aborting fragment creation.
            try {
                mSession = JSONObject.parseObject(argJson, SessionVo.class);
            } catch (Exception e) {
                mSession = null;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time when the hosting context lacks the listener interface, rather
        // than failing later at first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to the activity it has left.
        mListener = null;
    }

    /**
     * Must run before initData, which sets listeners on the fields assigned here.
     */
    @Override
    protected void initView(View view) {
        mViewCreateMeetingContainer = view.findViewById(R.id.create_meeting_container);
        mViewMyMeetingContainer = view.findViewById(R.id.my_meeting_container);
        mViewChangeItineraryContainer = view.findViewById(R.id.change_itinerary_container);
        mBtnCreateMeeting = (Button) view.findViewById(R.id.btn_create_meeting);
        mBtnMyMeeting = (Button) view.findViewById(R.id.btn_my_meeting);
        mBtnChangeItinerary = (Button) view.findViewById(R.id.btn_change_itinerary);
        mBannerAdv = (Banner) view.findViewById(R.id.adv_container);
        mFlIndicatorContainer = (FrameLayout) view.findViewById(R.id.fl_indicator_container);
        mViewIndicator1st = view.findViewById(R.id.view_indicator_1st);
        mViewIndicator2nd = view.findViewById(R.id.view_indicator_2nd);
        mViewIndicator3rd = view.findViewById(R.id.view_indicator_3rd);
        mViewIndicator4th = view.findViewById(R.id.view_indicator_4th);

        // Array order is page order: slot 0 is the indicator for the first banner page.
        mIndicatorList = new View[]{mViewIndicator1st, mViewIndicator2nd, mViewIndicator3rd, mViewIndicator4th};

        // Both calls only register layout listeners; the heights are applied once the views have
        // been measured and have a width.
        resizeBanner();
        resizeIndicatorContainer();
    }

    @Override
    protected void initData() {
        // Each area and the button inside it are both clickable, and onClick sends both to the
        // same screen.
        mViewCreateMeetingContainer.setOnClickListener(this);
        mViewMyMeetingContainer.setOnClickListener(this);
        mViewChangeItineraryContainer.setOnClickListener(this);
        mBtnCreateMeeting.setOnClickListener(this);
        mBtnMyMeeting.setOnClickListener(this);
        mBtnChangeItinerary.setOnClickListener(this);

        mBannerAdv.setImageLoader(new GlideImageLoader());
        // no built-in indicator; the layout provides its own
        mBannerAdv.setBannerStyle(0);
        mBannerAdv.setOnPageChangeListener(this);

        // Called last so the banner already has its image loader and page listener when images
        // arrive.
        initAdvList();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Container and button IDs fall through in pairs to a single action; any other ID is
        // ignored.
        switch (viewId) {
            case R.id.create_meeting_container:
            case R.id.btn_create_meeting:
                toCreateMeeting();
                break;
            case R.id.my_meeting_container:
            case R.id.btn_my_meeting:
                toMyMeeting();
                break;
            case R.id.change_itinerary_container:
            case R.id.btn_change_itinerary:
                toChangeItinerary();
                break;
            default:
        }
    }

    private void toCreateMeeting() {
        Intent intent = new Intent(getActivity(), CreateMeetingActivity.class);
        startActivity(intent);
    }

    private void toMyMeeting() {
        Intent intent = new Intent(getActivity(), MyMeetingActivity.class);
        startActivity(intent);
    }

    private void toChangeItinerary() {
        Intent intent = new Intent(getActivity(), ChangeItineraryActivity.class);
        startActivity(intent);
    }

    /**
     * Keeps the banner at three fifths of its width on every layout pass. With integer arithmetic,
     * a width of 1080 gives 648, and 1001 gives 600 (3003 / 5 truncated). The listener is never
     * removed, so a later width change resizes the banner again.
     */
    private void resizeBanner() {
        ViewTreeObserver vto = mBannerAdv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams vlp = mBannerAdv.getLayoutParams();
                int height = mBannerAdv.getWidth() * 3 / 5;
                // Setting the params asks for a new layout, which calls this listener again, so
                // they are only set when the height changes.
                if (vlp.height != height) {
                    vlp.height = height;
                    mBannerAdv.setLayoutParams(vlp);
                }
            }
        });
    }

    /**
     * Applies the same three-fifths rule to the indicator container, so it matches the height of a
     * banner of equal width.
     */
    private void resizeIndicatorContainer() {
        ViewTreeObserver vto = mFlIndicatorContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams vlp = mFlIndicatorContainer.getLayoutParams();
                int height = mFlIndicatorContainer.getWidth() * 3 / 5;
                // Setting the params asks for a new layout, which calls this listener again, so
                // they are only set when the height changes.
                if (vlp.height != height) {
                    vlp.height = height;
                    mFlIndicatorContainer.setLayoutParams(vlp);
                }
            }
        });
    }

    /**
     * Requests the ad list with empty parameters and default headers. onFailure and onError both
     * fall back to the cached list, while onStart and onFinish do nothing.
     */
    private void initAdvList() {
        String url = RequestConstant.build("/apps/ad/image");
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> headers = new CustomHeader().build();
        DdcdRequestUtil.get(
                "[get adv list]",
                url,
                params,
                headers,
                new DdcdListener<AdvListResponse>() {
                    @Override
                    public void onStart(String tag) {

                    }

                    @Override
                    public void onSuccess(AdvListResponse response, String tag) {
                        List<ImageVo> list;
                        // A null image list from the server becomes an empty list. The cache is
                        // then overwritten with an empty array and the banner gets no pages.
                        if (response.getAdImages() == null) {
                            list = new ArrayList<>();
                        } else {
                            list = response.getAdImages();
                        }
                        // Caching happens before drawing, so a later failed request shows this
                        // same list.
                        OfflineDataHelper.saveAdvList(list);
                        initAdvListUI(list);
                    }

                    @Override
                    public void onFailure(int code, String message, String data, String tag) {
                        loadLocalAdvList();
                    }

                    @Override
                    public void onFinish(boolean successful, String tag) {

                    }

                    @Override
                    public void onError(String message, String tag) {
                        loadLocalAdvList();
                    }
                }
        );
    }

    /**
     * Null, from an empty or unreadable cache, is treated as no images. With 3 images the fourth
     * slot is hidden and the array shrinks to 3. With 6 images all four slots stay, but the banner
     * still gets 6 pages, so the fifth and sixth pages highlight no indicator.
     */
    private void initAdvListUI(List<ImageVo> imageList) {
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        // keep only as many indicators as there are images, and hide the rest
        for (int i = 0; i < mIndicatorList.length; i += 1) {
            mIndicatorList[i].setVisibility(i < imageList.size() ? View.VISIBLE : View.GONE);
        }
        // Because the field itself is replaced, slots dropped here are not visited by later calls.
        // A second call can only keep or further shorten the set it receives.
        View[] indicatorList = new View[Math.min(imageList.size(), mIndicatorList.length)];
        for (int i = 0; i < indicatorList.length; i += 1) {
            indicatorList[i] = mIndicatorList[i];
        }
        mIndicatorList = indicatorList;

        List<String> imageUrlList = new ArrayList<>();
        for (ImageVo imageVo : imageList) {
            // Each image URL goes through DdcdImageUtil.formatImageUrl with ORIGINAL_SIZE before
            // the Glide loader set in initData fetches it.
            imageUrlList.add(
                    DdcdImageUtil.formatImageUrl(imageVo.getImgUrl(), EDdcdImageType.ORIGINAL_SIZE)
            );
        }
        mBannerAdv.setImages(imageUrlList);
        // start is called after setImages so the banner begins with this list.
        mBannerAdv.start();
    }

    private void loadLocalAdvList() {
        // May be null when nothing was cached or the cache fails to parse; initAdvListUI handles
        // that as an empty list.
        List<ImageVo> advList = OfflineDataHelper.loadAdvList();
        initAdvListUI(advList);
    }

    /**
     * Paints the slot whose position equals index white and dims all others. An index at or beyond
     * the array length dims every slot. The colors are read through the activity, so an attached
     * activity is required.
     */
    private void setIndicator(int index) {
        for (int i = 0; i < mIndicatorList.length; i += 1) {
            if (i == index) {
                mIndicatorList[i].setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            } else {
                mIndicatorList[i].setBackgroundColor(getActivity().getResources().getColor(R.color.transparentWhiteBackground));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page changes that arrive while getActivity returns null are skipped, because
        // setIndicator resolves its colors through the activity.
        if (getActivity() != null) {
            setIndicator(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
