/*
 * Shows a configurable notice built entirely from intent extras: a screen title, an optional
 * heading, up to two hint lines, an optional icon and an optional button label. The caller always
 * gets RESULT_OK with a boolean actionSubmit extra. It is true only when the action button closed
 * the screen, and false when the back arrow or back key did.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.util.StringUtil;

public class HintActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvActivityTitle;
    private ImageView mIvIcon;
    private TextView mTvHintTitle;
    private TextView mTvHint1st;
    private TextView mTvHint2nd;
    private ImageView mIvBack;
    private Button mBtnAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_hint);

        mTvActivityTitle = (TextView) findViewById(R.id.tv_activity_title);
        mTvHintTitle = (TextView) findViewById(R.id.tv_hint_title);
        mTvHint1st = (TextView) findViewById(R.id.tv_hint_1st);
        mTvHint2nd = (TextView) findViewById(R.id.tv_hint_2nd);
        mIvIcon = (ImageView) findViewById(R.id.iv_hint_icon);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mBtnAction = (Button) findViewById(R.id.btn_action);
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);
        mBtnAction.setOnClickListener(this);

        // Runs after the listeners are set and uses the views bound in initView.
        initHintInfo();
    }

    protected void initHintInfo() {
        // extract params from previous activity
        Intent intent = getIntent();
        String hintTitle = intent.getStringExtra("hintTitle");
        String hint1st = intent.getStringExtra("hint1st");
        String hint2nd = intent.getStringExtra("hint2nd");
        String activityTitle = intent.getStringExtra("activityTitle");
        String buttonLabel = intent.getStringExtra("buttonLabel");
        // 0 means no icon, which is also what a missing extra gives.
        int iconResId = intent.getIntExtra("hintIcon", 0);

        // initialize components
        if (!StringUtil.isNullOrEmpty(hintTitle)) {
            mTvHintTitle.setVisibility(View.VISIBLE);
            mTvHintTitle.setText(hintTitle);
        } else {
            mTvHintTitle.setVisibility(View.GONE);
        }
        if (!StringUtil.isNullOrEmpty(hint1st)) {
            mTvHint1st.setVisibility(View.VISIBLE);
            mTvHint1st.setText(hint1st);
        } else {
            mTvHint1st.setVisibility(View.GONE);
        }
        if (!StringUtil.isNullOrEmpty(hint2nd)) {
            mTvHint2nd.setVisibility(View.VISIBLE);
            mTvHint2nd.setText(hint2nd);
        } else {
            mTvHint2nd.setVisibility(View.GONE);
        }

        // Without a label, the button keeps the text from the layout.
        if (!StringUtil.isNullOrEmpty(buttonLabel)) {
            mBtnAction.setText(buttonLabel);
        }

        // The title is set unconditionally, so a missing extra leaves it blank.
        mTvActivityTitle.setText(activityTitle);

        if (iconResId != 0) {
            mIvIcon.setVisibility(View.VISIBLE);
            mIvIcon.setImageResource(iconResId);
        } else {
            mIvIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_action:
                onActionSubmit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // false for a dismissal.
        intent.putExtra("actionSubmit", false);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    protected void onActionSubmit() {
        Intent intent = new Intent();
        // true tells the caller the action button was pressed.
        intent.putExtra("actionSubmit", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
