/*
 * Full-width popup that shows a caller's layout resource, takes only the height its content needs,
 * and takes focus. The constructor sets everything, so the caller only has to show it.
 */
package com.app.framework.common.widget.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.app.framework.common.widget.R;

/**
 * description：自定义PopupWindow
 */
public class ListViewPicPopupWindow extends PopupWindow {

    private View mMenuView = null;

    public ListViewPicPopupWindow(Activity context, Integer layoutInt) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout root's own layout params are dropped, so the width and
        // height set below decide the size.
        mMenuView = inflater.inflate(layoutInt, null);
        // 设置ListViewPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置ListViewPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置ListViewPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置ListViewPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置ListViewPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置ListViewPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }


}
