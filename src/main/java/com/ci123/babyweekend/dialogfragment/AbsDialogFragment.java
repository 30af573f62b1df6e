/*
 * A base class for dialogs that runs subclass hooks at fixed points of the fragment lifecycle, so
 * subclasses fill in steps instead of overriding lifecycle methods. Arguments are read before the
 * layout exists, and view fields are bound before initViews runs. Data loading waits until the
 * view has been returned, and window styling waits for onStart.
 */
package com.ci123.babyweekend.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ci123.babyweekend.util.binding.ViewBindingHelper;

/**
 * DialogFragment 模板：
 * onCreateView 中依次 initArgs(参数) → getContentView → 绑定 @ViewBinding 字段 → initViews → onViewsInitialized，
 * onViewCreated 中 initData，onStart 中（窗口已创建）initFragmentWindow 设置窗口样式。
 */
public abstract class AbsDialogFragment extends DialogFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so every hook below can use it.
     */
    protected Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initArgs(getArguments());
        View view = getContentView(inflater, container, savedInstanceState);
        // Binding comes after getContentView and before initViews, so @ViewBinding fields are
        // usable from initViews on.
        ViewBindingHelper.inject(view, this);
        initViews(view);
        onViewsInitialized();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is shown as a plain fragment rather than as a
        // dialog; then the window hook is skipped.
        if (getDialog() != null) {
            initFragmentWindow();
        }
    }

    /**
     * 读取 newInstance 传入的参数
     */
    protected void initArgs(Bundle args) {
    }

    /**
     * 对话框的内容布局
     */
    protected abstract View getContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 查找控件、设置监听
     */
    protected void initViews(View view) {
    }

    /**
     * 控件都已初始化后调用
     */
    protected void onViewsInitialized() {
    }

    /**
     * 加载数据
     */
    protected void initData() {
    }

    /**
     * 设置对话框窗口（背景、位置、宽高）
     */
    protected void initFragmentWindow() {
    }
}
