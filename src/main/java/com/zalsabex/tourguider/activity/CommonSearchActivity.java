/*
 * A bare search field. The keyboard's search action returns the typed text to the caller as
 * RESULT_OK with the "key_text" extra; 取消 or the back key closes it with no result. The caller
 * opens it without animation, so it closes without one too.
 */
package com.zalsabex.tourguider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.util.EditTextUtil;

//通用搜索页
public class CommonSearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText mEtSearchText;
    private View mBtnCancel;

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
        setContentView(R.layout.activity_common_search);
        mEtSearchText = (EditText) findViewById(R.id.et_search_text);
        mBtnCancel = findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initData() {
        mBtnCancel.setOnClickListener(this);
        mEtSearchText.setOnEditorActionListener(this);
        // Opens the keyboard on the field so typing can start at once.
        EditTextUtil.showSoftInputFromWindow(this, mEtSearchText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                onCancel();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Every editor action is consumed; only the search action returns the text.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearch();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    private void onSearch() {
        EditTextUtil.hideSoftInput(this);

        Intent intent = new Intent();
        intent.putExtra("key_text", mEtSearchText.getText().toString());
        setResult(RESULT_OK, intent);
        finishDefault();
    }

    private void onCancel() {
        EditTextUtil.hideSoftInput(this);
        // no result: the caller sees RESULT_CANCELED
        finishDefault();
    }
}
