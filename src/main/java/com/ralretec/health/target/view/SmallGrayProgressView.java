/*
 * Thin gray ring with the same SMALL_STROKE_DP width as SmallProgressView; only the color differs.
 */
package com.ralretec.health.target.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 小号的灰色底环，日历每天一个。
 */
public class SmallGrayProgressView extends ProgressView {

    public SmallGrayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, GRAY, SMALL_STROKE_DP);
    }
}
