/*
 * Lets the user pick either one cropped photo from the album or a poster template, then hands the
 * choice back to the caller. initData wires up the three buttons and configures the image
 * selector. Each picker is opened for a result. onActivityResult stores whichever value came back
 * and ends the screen. The finish override then packs both the photo path and the template index
 * into the result intent, and a value that was not chosen keeps its default of "" or -1. With
 * neither chosen, it reports no result.
 */
package com.zalsabex.tourguider.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalsabex.tourguider.R;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.List;

public class AddPosterActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PICTURE_SELECTOR_CODE = 99;

    private ImageView mBtnClose;
    private View mBtnAlbum;
    private View mBtnTemplate;

    private ISListConfig mConfig;

    /**
     * -1 means no template was chosen. It is also the fallback when the template result has no
     * index extra.
     */
    private int mSelectedIndex = -1;
    private String mSelectedPhotoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_poster);

        mBtnClose = (ImageView) findViewById(R.id.btn_close);
        mBtnAlbum = findViewById(R.id.album_container);
        mBtnTemplate = findViewById(R.id.template_container);
    }

    @Override
    protected void initData() {
        mBtnClose.setOnClickListener(this);
        mBtnAlbum.setOnClickListener(this);
        mBtnTemplate.setOnClickListener(this);

        initPictureSelector();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_close:
                close();
                break;
            case R.id.album_container:
                toAlbum();
                break;
            case R.id.template_container:
                toPosterTemplate();
                break;
        }
    }

    private void initPictureSelector() {
        // Registers a Glide-based loader on the shared ISNav singleton so the selector can draw
        // thumbnails. This runs in initData, before toAlbum can open the list.
        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(path).into(imageView);
            }
        });

        // Allows a single selection with no camera tile and a 5:3 crop scaled to 1080x648, since
        // 1080 / 5 * 3 = 648.
        mConfig = new ISListConfig.Builder()
                .multiSelect(false) // 是否多选
                .btnBgColor(getResources().getColor(R.color.primaryButton)) // 按钮背景色
                .btnTextColor(getResources().getColor(R.color.primaryButtonLabel)) // 按钮文字颜色
                .title("相册") // 标题
                .titleColor(getResources().getColor(R.color.primaryButtonLabel)) // 标题颜色
                .titleBgColor(getResources().getColor(R.color.primaryColor)) // 标题背景色
                .needCrop(true)
                .cropSize(5, 3, 1080, 648)
                .needCamera(false) // 第一个是否是相机
                .backResId(R.mipmap.ic_back_white)
                .build();
    }

    private void close() {
        finishDefault();
    }

    private void toAlbum() {
        ISNav.getInstance().toListActivity(this, mConfig, REQUEST_PICTURE_SELECTOR_CODE);
    }

    private void toPosterTemplate() {
        Intent intent = new Intent(this, SelectTemplateActivity.class);
        // Request code 1001 is the one onActivityResult matches for the template choice.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the screen open, so the user can still try the other
        // option.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_PICTURE_SELECTOR_CODE) {
                //添加图片返回
                List<String> pathList = data.getStringArrayListExtra("result");
                // The selector returns paths under "result". Only the first one is used because
                // multi-select is off, and an empty list keeps the previous path.
                if (pathList != null && pathList.size() > 0)
                    mSelectedPhotoPath = pathList.get(0);
            } else if (requestCode == 1001) {
                //模板选择返回
                mSelectedIndex = data.getIntExtra("selected_template_index", -1);
            }

            // Both branches end the screen here, and the finish override reports whatever is
            // stored at that point.
            finish();
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("selected_poster_path", mSelectedPhotoPath);
        intent.putExtra("selected_template_index", mSelectedIndex);
        // The back key ends here too: with nothing chosen, the caller keeps its earlier choice.
        if (mSelectedIndex != -1 || !mSelectedPhotoPath.isEmpty())
            setResult(RESULT_OK, intent);

        // finishDefault skips the slide-out animation that BaseActivity.finish adds.
        finishDefault();
    }
}
