/*
 * Shows a themed progress dialog with a caption. The constructors only store the caption and a
 * layout choice; the views are built in onCreate, so the caption is applied when the dialog is
 * first created, not when it is constructed.
 */
package com.app.framework.common.widget.loading.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.framework.common.widget.R;

/**
 * description：加载数据进度Dialog
 */
public class LoadingDialog extends Dialog {

    private TextView loading_textview;
    private String loadingTitle;

    /**
     * Layout selector: 1 picks the horizontal layout and any other value picks the default one; it
     * stays 0 when no type is given.
     */
    private Integer type = 0;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public LoadingDialog(Context context, String loadingTitle) {
        super(context, R.style.loadingDialogStyle);

        this.loadingTitle = loadingTitle;
    }

    public LoadingDialog(Context context, String loadingTitle, Integer type) {
        super(context, R.style.loadingDialogStyle);

        this.loadingTitle = loadingTitle;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // intValue unboxes the field, so a null type passed to the three-argument constructor
        // throws a NullPointerException here.
        if (type.intValue() == 1) {
            setContentView(R.layout.dialog_horizontal_loading);
        } else {
            setContentView(R.layout.dialog_loading);
        }

        // Both ids must exist in whichever of the two layouts was inflated, or the calls that
        // follow throw.
        loading_textview = (TextView) findViewById(R.id.loading_textview);
        loading_textview.setText(loadingTitle);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayout);
        //设置内容区域透明度 0-255 255为不透明
        linearLayout.getBackground().setAlpha(210);
    }

}
