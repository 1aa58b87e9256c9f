package com.ralretec.health;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (src/test/resources/robolectric.properties): lets TabHost run Android's own code
 * under Robolectric, whose legacy shadow would put the tab indicators beside the tab widget
 * instead of in it, so the tab bar would never show.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Its tab specs likewise keep their own indicators. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
