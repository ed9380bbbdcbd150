/*
 * Shows the app's logo, name and version. It needs no session; the version is read from the
 * package at runtime, so it always matches the installed build.
 */
package com.zalsabex.tourguider.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.http.VolleyHttp;

//关于我们
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean requireSession() {
        return false;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_us);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void initData() {
        mIvBack.setOnClickListener(this);

        mTvVersion.setText("版本 " + VolleyHttp.getInstance().getVersion());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
