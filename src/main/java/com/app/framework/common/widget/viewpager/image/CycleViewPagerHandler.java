/*
 * Handler that only keeps the Context it was built with and adds no message handling.
 */
package com.app.framework.common.widget.viewpager.image;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}

}
