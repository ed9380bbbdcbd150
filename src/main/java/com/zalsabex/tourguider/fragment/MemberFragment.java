/*
 * Member tab that shows either a login prompt or the signed-in user's avatar and name, plus
 * entries for meetings, settings, about and a phone call to service. With a session from the
 * arguments, it fetches the user record by id with the access token, caches it through
 * OfflineDataHelper and renders it. A failed request renders the last cached record, and no
 * session shows the login prompt without any request. The service entry asks for CALL_PHONE at
 * runtime and places the call either immediately or from onRequestPermissionsResult once it is
 * granted.
 */
package com.zalsabex.tourguider.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.activity.AboutUsActivity;
import com.zalsabex.tourguider.activity.LoginActivity;
import com.zalsabex.tourguider.activity.MyMeetingActivity;
import com.zalsabex.tourguider.activity.SettingActivity;
import com.zalsabex.tourguider.constant.EGender;
import com.zalsabex.tourguider.constant.EUserType;
import com.zalsabex.tourguider.constant.RequestConstant;
import com.zalsabex.tourguider.context.OfflineDataHelper;
import com.zalsabex.tourguider.http.CustomHeader;
import com.zalsabex.tourguider.http.DdcdListener;
import com.zalsabex.tourguider.http.DdcdRequestUtil;
import com.zalsabex.tourguider.http.response.UserInfoResponse;
import com.zalsabex.tourguider.vo.SessionVo;

import java.util.HashMap;
import java.util.Map;

public class MemberFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key shared with HomeFragment's scheme: newInstance writes the session JSON here and
     * onCreate reads it.
     */
    private static final String ARG_SESSION = "session";

    private RelativeLayout mRlLoginContainer;
    private RelativeLayout mRlUserContainer;
    private TextView mTvCompanyName;
    private TextView mTvPersonNickname;
    private ImageView mIvAvatar;
    private RelativeLayout mItemMeeting;
    private RelativeLayout mItemSetting;
    private RelativeLayout mItemAboutUs;
    private RelativeLayout mItemService;
    /**
     * Null means no signed-in user; initUserInfo then skips the request and shows the login
     * prompt.
     */
    private SessionVo mSession;

    /**
     * Used only by onButtonPressed, and null before attach and after detach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Same JSON-in-arguments scheme as HomeFragment.newInstance, so the session is restored from
     * the arguments on recreation.
     */
    public static MemberFragment newInstance(SessionVo session) {
        String argJson = JSONObject.toJSONString(session);
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SESSION, argJson);
        fragment.setArguments(args);
        return fragment;
    }

    public MemberFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String argJson = getArguments().getString(ARG_SESSION, null);
            try {
                // A parse failure leaves mSession null, which later leads to the login prompt.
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
        return inflater.inflate(R.layout.fragment_member, container, false);
    }

    /**
     * Forwards to the host only while attached, because mListener is null outside onAttach and
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the interface throws at once, so a mis-hosted fragment
        // fails immediately.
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
        mListener = null;
    }

    /**
     * Must run before initData, which registers listeners on these fields and then renders into
     * them.
     */
    @Override
    protected void initView(View view) {
        mRlLoginContainer = (RelativeLayout) view.findViewById(R.id.login_container);
        mRlUserContainer = (RelativeLayout) view.findViewById(R.id.user_container);
        mTvCompanyName = (TextView) view.findViewById(R.id.tv_company_name);
        mTvPersonNickname = (TextView) view.findViewById(R.id.tv_person_nickname);
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mItemMeeting = (RelativeLayout) view.findViewById(R.id.item_meeting);
        mItemSetting = (RelativeLayout) view.findViewById(R.id.item_setting);
        mItemAboutUs = (RelativeLayout) view.findViewById(R.id.item_aboutus);
        mItemService = (RelativeLayout) view.findViewById(R.id.item_service);
    }

    @Override
    protected void initData() {
        // Only the login area gets a listener; the user container shown after login is not
        // clickable here.
        mRlLoginContainer.setOnClickListener(this);
        mItemMeeting.setOnClickListener(this);
        mItemSetting.setOnClickListener(this);
        mItemAboutUs.setOnClickListener(this);
        mItemService.setOnClickListener(this);

        initUserInfo();
    }

    @Override
    public void onClick(View view) {
        // IDs reaching the switch either open the login screen or go through toItem; any other ID
        // is ignored.
        if (view != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.login_container:
                    login();
                    break;
                case R.id.item_meeting:
                case R.id.item_setting:
                case R.id.item_aboutus:
                case R.id.item_service:
                    toItem(viewId);
                    break;
                default:
            }
        }

    }

    /**
     * Each item opens its screen except the service item, which needs phone permission first.
     * Request code 1011 ties the permission request to the check in onRequestPermissionsResult.
     */
    private void toItem(int itemId) {
        switch (itemId) {
            case R.id.item_meeting:
                Intent toMyMeetingIntent = new Intent(getActivity(), MyMeetingActivity.class);
                startActivity(toMyMeetingIntent);
                break;
            case R.id.item_setting:
                Intent toSettingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(toSettingIntent);
                break;
            case R.id.item_aboutus:
                Intent toAboutUsIntent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(toAboutUsIntent);
                break;
            case R.id.item_service:
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used, so the result comes back to
                    // this fragment's onRequestPermissionsResult rather than only to the activity.
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1011);
                } else {
                    callService();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked because only CALL_PHONE was requested. A denial, or an
        // empty result when the request was interrupted, places no call.
        if (requestCode == 1011 && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            callService();
        }
    }

    private void callService() {
        // ACTION_CALL starts the call directly without the dialer asking for confirmation, which
        // is why CALL_PHONE must be granted first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:5550100");
        intent.setData(data);
        startActivity(intent);
    }

    private void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void initUserInfo() {
        if (mSession != null) {
            // String.format fills the %s in the built URL with the user id; for example, user id
            // 42 gives a path ending in /users/42.
            String url = String.format(RequestConstant.build("/users/%s"), mSession.getUserId());
            Map<String, String> params = new HashMap<String, String>();
            // Unlike the ad request, this request carries the session's access token through
            // CustomHeader.
            Map<String, String> headers = new CustomHeader()
                    .token(mSession.getAccessToken())
                    .build();
            DdcdRequestUtil.get(
                    "[get user info]",
                    url,
                    params,
                    headers,
                    new DdcdListener<UserInfoResponse>() {
                        @Override
                        public void onStart(String tag) {

                        }

                        @Override
                        public void onSuccess(UserInfoResponse response, String tag) {
                            // A null response is not cached, because saveUserInfo asserts
                            // non-null. It is still rendered, which shows the login prompt.
                            if (response != null) {
                                OfflineDataHelper.saveUserInfo(response);
                            }
                            initUserInfoUI(response);
                        }

                        @Override
                        public void onFailure(int code, String message, String data, String tag) {
                            // The fallback shows the last cached user even though the request
                            // failed; with nothing cached, the login prompt appears.
                            loadLocalUserInfo();
                        }

                        @Override
                        public void onFinish(boolean successful, String tag) {

                        }

                        @Override
                        public void onError(String message, String tag) {
                            loadLocalUserInfo();
                        }
                    }
            );
        } else {
            initUserInfoUI(null);
        }
    }

    /**
     * Toggles between the two containers so that exactly one of them is visible after each call.
     */
    private void initUserInfoUI(UserInfoResponse userInfoResponse) {
        if (userInfoResponse != null) {
            mRlUserContainer.setVisibility(View.VISIBLE);
            mRlLoginContainer.setVisibility(View.GONE);
            // Any sex code other than EGender.FEMALE's code, including an unset default, gets the
            // male avatar.
            if (userInfoResponse.getSex() == EGender.FEMALE.code()) {
                mIvAvatar.setImageResource(R.mipmap.ic_women);
            } else {
                mIvAvatar.setImageResource(R.mipmap.ic_men);
            }
            // Company accounts show the nickname in the company-name view, and every other user
            // type uses the person-nickname view. Only one of the two views stays visible.
            if (userInfoResponse.getUserType() == EUserType.COMPANY.code()) {
                mTvCompanyName.setVisibility(View.VISIBLE);
                mTvCompanyName.setText(userInfoResponse.getNickName());
                mTvPersonNickname.setVisibility(View.GONE);
            } else {
                mTvPersonNickname.setVisibility(View.VISIBLE);
                mTvPersonNickname.setText(userInfoResponse.getNickName());
                mTvCompanyName.setVisibility(View.GONE);
            }
        } else {
            mRlUserContainer.setVisibility(View.GONE);
            mRlLoginContainer.setVisibility(View.VISIBLE);
        }
    }

    private void loadLocalUserInfo() {
        // May be null when nothing was cached or the stored JSON fails to parse; initUserInfoUI
        // then shows the login prompt.
        UserInfoResponse userInfoResponse = OfflineDataHelper.loadUserInfo();
        initUserInfoUI(userInfoResponse);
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
