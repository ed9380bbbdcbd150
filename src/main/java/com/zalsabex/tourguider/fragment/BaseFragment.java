package com.zalsabex.tourguider.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Shared base for the app's fragments. Once onCreateView has returned the view, initView is called
 * with it and then initData, which is before onActivityCreated.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //绑定控件
        initView(view);
        //设置数据,and 启动任务等
        initData();
    }

    abstract protected void initView(View view);

    abstract protected void initData();
}
