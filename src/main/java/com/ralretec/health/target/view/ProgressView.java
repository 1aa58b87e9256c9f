/*
 * Draws progress as a single arc inside a square centred in the view. Subclasses change only the
 * color and stroke width, which they pass to the package-private constructor. setMaxCount and
 * setCurrentCount each store a value and invalidate, so they can be called in either order and the
 * ring redraws from their ratio.
 */
package com.ralretec.health.target.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：从顶部顺时针画出 currentCount / maxCount 的一段彩色圆弧（超过 max 按整圈画）。
 * 灰色、小号的进度环只换颜色和线宽，画法都在这里。圆环里的数字由布局里的文字控件显示。
 */
public class ProgressView extends View {

    static final int COLOR = Color.rgb(0xEF, 0x6C, 0x00);
    static final int GRAY = Color.rgb(0xDD, 0xDD, 0xDD);
    static final float STROKE_DP = 10;
    static final float SMALL_STROKE_DP = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float maxCount;
    private float currentCount;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, COLOR, STROKE_DP);
    }

    /**
     * @param color    圆弧颜色
     * @param strokeDp 圆弧线宽（dp）
     */
    ProgressView(Context context, AttributeSet attrs, int color, float strokeDp) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // The width is given in dp and converted to pixels with the screen density, so 10 dp
        // becomes 30 px at density 3.
        paint.setStrokeWidth(strokeDp * getResources().getDisplayMetrics().density);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    /**
     * 百分比得分，作为圆环的内容描述（读屏时读出）。
     */
    public void setScore(int score) {
        // Only the content description changes; the drawn arc depends solely on the two counts.
        setContentDescription(score + "%");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative count on either side draws nothing, which also avoids dividing by a
        // max of 0.
        if (maxCount <= 0 || currentCount <= 0) {
            return;
        }
        // 圆环取控件中间的正方形，线宽的一半留在边内
        float half = paint.getStrokeWidth() / 2;
        // For a 200 by 100 px view with a 30 px stroke, size is 100, left is 50, top is 0 and the
        // oval is (65, 15, 135, 85), so the whole stroke stays inside the square.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        // For example, a current count of 3000 with a max of 8000 sweeps 135 degrees clockwise
        // from the top, since -90 degrees points upward.
        canvas.drawArc(oval, -90, 360 * Math.min(currentCount / maxCount, 1f), false, paint);
    }
}
