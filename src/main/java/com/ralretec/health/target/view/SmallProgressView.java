/*
 * Uses the default color with SMALL_STROKE_DP, so only its line width differs from ProgressView's
 * public constructor.
 */
package com.ralretec.health.target.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 小号的 ProgressView（细线），日历每天一个。
 */
public class SmallProgressView extends ProgressView {

    public SmallProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, COLOR, SMALL_STROKE_DP);
    }
}
