/*
 * Draws a horizontal scale whose center line marks value. Dragging shifts value by the drag
 * distance divided by the pixel width of one unit, clamps it to 0..maxValue, reports it and
 * redraws. onDraw derives everything from value, model and lineDivider and draws only the ticks
 * that fall inside the view.
 */
package com.app.framework.common.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * description：可左右拖动的刻度尺，中线所指为当前值；拖动时通过 OnValueChangeListener 回报当前值
 */
public class CustomRuler extends View {

    private float value;// 当前值
    private float maxValue;// 最大值（最小为 0）
    private int model = 1;// 每个单位的刻度数
    private float lineDivider;// 相邻刻度的间距（px）
    private float lastX;
    private float density;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangeListener listener;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public CustomRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Spacing defaults to 10dp until initViewParam replaces it.
        lineDivider = 10 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        paint.setStrokeWidth(density);
    }

    /**
     * @param defaultValue 初始值（中线所指）
     * @param maxValue     最大值
     * @param model        每个单位分几格，如 2 则每格 0.5
     * @param lineDivider  相邻刻度的间距（dp）
     */
    public void initViewParam(float defaultValue, float maxValue, int model, int lineDivider) {
        this.value = defaultValue;
        this.maxValue = maxValue;
        this.model = model;
        // Converted from dp to px, so 8 at density 2 gives 16px. model must be positive, because
        // both methods divide by it.
        this.lineDivider = lineDivider * density;
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 向左拖动刻度尺，值变大
                value -= (event.getX() - lastX) / (lineDivider * model);
                value = Math.max(0, Math.min(maxValue, value));
                lastX = event.getX();
                if (listener != null) {
                    listener.onValueChange(value);
                }
                invalidate();
                break;
        }
        // Returning true, including for ACTION_DOWN, keeps the following MOVE events coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float height = getHeight();
        paint.setColor(Color.DKGRAY);
        // 只画可见范围内的刻度：整单位为长刻度并标数字，其余为短刻度
        int first = (int) Math.ceil((value - center / (lineDivider * model)) * model);
        int last = (int) Math.floor((value + center / (lineDivider * model)) * model);
        // Also limited to 0..maxValue * model, so no ticks appear past the ends of the scale.
        for (int i = Math.max(0, first); i <= last && i <= maxValue * model; i++) {
            // Each tick sits lineDivider pixels per index away from the center, measured from
            // value * model.
            float x = center + (i - value * model) * lineDivider;
            if (i % model == 0) {
                canvas.drawLine(x, 0, x, height / 2, paint);
                // Integer division gives the unit number, so tick 6 with model 2 is labelled 3.
                canvas.drawText(String.valueOf(i / model), x, height - paint.getTextSize() / 2, paint);
            } else {
                canvas.drawLine(x, 0, x, height / 4, paint);
            }
        }
        // 中线
        paint.setColor(Color.rgb(0xFF, 0x8F, 0x00));
        canvas.drawLine(center, 0, center, height * 2 / 3, paint);
    }
}
