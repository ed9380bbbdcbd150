/*
 * Lets the user pick one of three poster templates and returns the chosen position to the screen
 * that started this one. Tapping a poster calls selectTemplate with its position, 0 to 2, which
 * shows that poster's check mark and hides the other two. submit puts mCurrentIndex into the
 * result intent under "selected_template_index" with RESULT_OK. The back icon closes the screen
 * without setting a result, so the caller gets the default cancelled result.
 */
package com.zalsabex.tourguider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalsabex.tourguider.R;

public class SelectTemplateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private Button mBtnSubmit;
    private FrameLayout mFlPoster1st;
    private FrameLayout mFlPoster2nd;
    private FrameLayout mFlPoster3rd;
    private ImageView mIvSelected1st;
    private ImageView mIvSelected2nd;
    private ImageView mIvSelected3rd;
    /**
     * Check-mark views in poster order, so one index from onClick addresses both a poster and its
     * mark.
     */
    private ImageView[] mSelectedList;
    /**
     * Defaults to 0, so a submit without any poster tap returns the first template.
     */
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_template);

        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mBtnSubmit = (Button)findViewById(R.id.button_submit);
        mFlPoster1st = (FrameLayout)findViewById(R.id.fl_poster_1st);
        mFlPoster2nd = (FrameLayout)findViewById(R.id.fl_poster_2nd);
        mFlPoster3rd = (FrameLayout)findViewById(R.id.fl_poster_3rd);
        mIvSelected1st = (ImageView)findViewById(R.id.iv_selected_1st);
        mIvSelected2nd = (ImageView)findViewById(R.id.iv_selected_2nd);
        mIvSelected3rd = (ImageView)findViewById(R.id.iv_selected_3rd);

        // The array order must match the indices 0, 1 and 2 that onClick passes to selectTemplate.
        mSelectedList = new ImageView[] { mIvSelected1st, mIvSelected2nd, mIvSelected3rd};
    }

    @Override
    protected void initData() {
        mFlPoster1st.setOnClickListener(SelectTemplateActivity.this);
        mFlPoster2nd.setOnClickListener(SelectTemplateActivity.this);
        mFlPoster3rd.setOnClickListener(SelectTemplateActivity.this);
        mIvBack.setOnClickListener(SelectTemplateActivity.this);
        mBtnSubmit.setOnClickListener(SelectTemplateActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_poster_1st:
                selectTemplate(0);
                break;
            case R.id.fl_poster_2nd:
                selectTemplate(1);
                break;
            case R.id.fl_poster_3rd:
                selectTemplate(2);
                break;
            case R.id.button_submit:
                submit();
                break;
        }
    }

    private void selectTemplate(int index) {
        mCurrentIndex = index;
        // Visits every mark so that exactly one stays visible; for example, selectTemplate(2)
        // hides marks 0 and 1 and shows mark 2.
        for (int i = 0; i < mSelectedList.length; i++) {
            if (i == index) {
                mSelectedList[i].setVisibility(View.VISIBLE);
            }
            else {
                mSelectedList[i].setVisibility(View.GONE);
            }
        }
    }

    private void submit(){
        Intent intent = new Intent();
        intent.putExtra("selected_template_index", mCurrentIndex); //设定返回的数据
        // The caller reads the index from this intent extra once the activity finishes with
        // RESULT_OK.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
