/*
 * Clips the canvas to the circle inscribed in the view before ImageView draws, so the image shows
 * only inside it; a 200x100 view gets a radius-50 circle centered at (100, 50).
 */
package com.app.framework.common.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * description：圆形图片（按控件内切圆裁剪后绘制）
 */
public class CircleImageView extends ImageView {

    private Path circle = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, so size changes take effect.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
