/*
 * Shows a non-cancelable dialog whose layout and text view are looked up by name through
 * ResourceUtil. The layout is built in onCreate, which runs when the dialog is first shown, so
 * textView stays null until then. The message string fills the text view, and the window wraps its
 * content.
 */
package com.miriria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyletix.utils.ResourceUtil;

public class initDialog extends Dialog {

    private Activity mActivity;
    private String title;
    private String msg;

    private TextView textView;

    public initDialog(Activity context,String title,String msg) {
        super(context);
        this.mActivity = context;
        this.title = title;
        this.msg = msg;

    }

    /**
     * 使用指定主题实例化dialog
     *
     * @param context
     * @param theme
     * @param title
     * @param msg
     */
    public initDialog(Activity context,int theme,String title,String msg) {
        super(context, theme);
        this.mActivity = context;
        this.title = title;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createLoadingDialog(mActivity,title,msg);
    }

    /**
     * 自定义弹出框
     */
    public void createLoadingDialog(Activity context,String title,String msg) {
        //填充对话框的布局
        setCancelable(false);
        // Together with setCancelable(false), this keeps back presses and outside touches from
        // closing the dialog, so callers must dismiss it themselves.
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId(context,"fitfun_init_dialog"));
        // This lookup must follow setContentView; before it, findViewById finds no view and
        // setText would fail on a null textView.
        textView = findViewById(ResourceUtil.getId(context,"tv_load_dialog"));

        textView.setText(msg);

        //窗口宽度自适应
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        //窗口高度自适应
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗口
        getWindow().setAttributes(params);

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
