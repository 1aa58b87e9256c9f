package com.ralretec.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.service.DeviceService;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** 1: start-up — tabs, no band / saved band, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final PausedExecutorService tasks = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pauseTasks() {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    private static final int[] TITLES = {R.string.fragment_home_title, R.string.fragment_person_title,
            R.string.fragment_ranking_title, R.string.fragment_facility_title};

    @Test
    public void withoutBandOpensPersonTabAndToasts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = a.findViewById(android.R.id.tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView label = tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textview);
            assertEquals(a.getString(TITLES[i]), label.getText().toString());
        }
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(ShadowToast.showedToast("没有要连接的设备"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedBandShowsConnectingAndStartsDeviceService() {
        SharedPreferencesDao prefs = new SharedPreferencesDao(app, CommonConfiguration.SHAREDPREFERENCES_NAME);
        prefs.putString("deviceName", "Band-1");
        prefs.putString("deviceAddress", "00:11:22:33:44:55");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = a.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        assertFalse(ShadowToast.showedToast("没有要连接的设备"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(
                com.app.framework.common.widget.R.id.loading_textview);
        assertEquals("正在连接Band-1", text.getText().toString());
        assertEquals("00:11:22:33:44:55", MainActivity.deviceAddress);

        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = shadowOf(app);
        boolean started = false;
        for (Intent i : shadowApp.getAllStartedServices())
            started |= i.getComponent() != null
                    && DeviceService.class.getName().equals(i.getComponent().getClassName());
        assertTrue(started);

        // a successful connection closes the dialog
        a.sendBroadcast(new Intent(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.system_exit)));
        assertFalse(a.isFinishing());
        // the second press ends the process with System.exit(0); trap it
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("second back press did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
