/*
 * Keeps ProgressView's default stroke width and changes only the color, so it matches a default
 * ring drawn at the same size.
 */
package com.ralretec.health.target.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 灰色的 ProgressView，放在彩色圆环下面作底环。
 */
public class GrayProgressView extends ProgressView {

    public GrayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, GRAY, STROKE_DP);
    }
}
