/*
 * Bottom popup built from a caller's layout that holds three buttons. The caller's listener
 * handles the first two, and the third only dismisses the popup. All wiring happens in the
 * constructor, so the caller only has to show the popup and react to clicks.
 */
package com.app.framework.common.widget.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.app.framework.common.widget.R;

/**
 * description：自定义PopupWindow
 */
public class SelectPicPopupWindow extends PopupWindow {

    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private View mMenuView = null;

    /**
     * The three button ids must be Buttons inside layoutInt; the first two get itemsOnClick. Size,
     * animation and the 69% opaque black background are the same as ListViewPicPopupWindow.
     */
    public SelectPicPopupWindow(Activity context, Integer layoutInt, Integer btnTakePhoto, Integer btnPickPhoto, Integer btnCancel, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root's layout params are ignored, so the MATCH_PARENT width and
        // WRAP_CONTENT height set below decide the size.
        mMenuView = inflater.inflate(layoutInt, null);
        //初始化控件
        btn_take_photo = (Button) mMenuView.findViewById(btnTakePhoto);
        // findViewById returns null for an id that is not in this layout, and the
        // setOnClickListener below then throws; a view that is not a Button fails the cast first.
        btn_pick_photo = (Button) mMenuView.findViewById(btnPickPhoto);
        btn_cancel = (Button) mMenuView.findViewById(btnCancel);
        // 设置按钮监听
        btn_take_photo.setOnClickListener(itemsOnClick);
        // One listener serves both buttons, so it must tell them apart by the clicked view or its
        // id.
        btn_pick_photo.setOnClickListener(itemsOnClick);
        // The cancel button calls this popup's own dismiss, so closing needs nothing from the
        // caller.
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

}
