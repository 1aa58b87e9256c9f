/*
 * Starts MainActivity through Screens.main with and without a saved band. It checks the chosen
 * tab, the toast, the connecting dialog, the DeviceService start and receiver cleanup, then the
 * two-press back exit. The second press calls System.exit, so that test installs a SecurityManager
 * that turns exit into an exception and puts the previous manager back afterwards.
 */
package com.ralretec.health;

import static com.ralretec.health.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.service.DeviceService;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up with and without a saved band; back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Receivers are counted by simple class name across everything registered on the application.
     */
    private static long personReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getSimpleName().equals("PersonBroadCastReceiver")).count();
    }

    @Test
    public void withoutBandOpensPersonTabAndToasts() {
        MainActivity a = main(false, -1);
        FragmentTabHost tabs = a.findViewById(android.R.id.tabhost);
        TabWidget bar = tabs.getTabWidget();
        int[] titles = {R.string.fragment_home_title, R.string.fragment_person_title,
                R.string.fragment_ranking_title, R.string.fragment_facility_title};
        assertEquals(4, bar.getTabCount());
        for (int i = 0; i < 4; i++)
            assertEquals(a.getString(titles[i]), ((TextView) bar.getChildTabViewAt(i).findViewById(R.id.textview)).getText().toString());
        // Without a saved band, tab 1 is selected.
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(ShadowToast.showedToast("没有要连接的设备"));
        assertNull(ShadowDialog.getLatestDialog());
        assertSame(a.findViewById(R.id.toolbar), a.getToolbar());

        // a main window that is closed leaves no person-tab receiver behind
        long receivers = personReceivers();
        // A second activity is taken through its whole life cycle; an equal count afterwards shows
        // that destroy unregisters what create registered.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(receivers, personReceivers());
    }

    @Test
    public void savedBandShowsConnectingAndStartsDeviceService() {
        MainActivity a = main(true, -1);
        assertEquals(0, ((FragmentTabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertFalse(ShadowToast.showedToast("没有要连接的设备"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("正在连接Band-1", ((TextView) ShadowDialog.getLatestDialog().findViewById(
                com.app.framework.common.widget.R.id.loading_textview)).getText().toString());
        // deviceAddress is static, so the value outlives this activity within the test process.
        assertEquals("00:11:22:33:44:55", MainActivity.deviceAddress);

        // The queued tasks and the main looper must run before any DeviceService start appears.
        tasks.runAll();
        idle();
        boolean started = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            started |= i.getComponent() != null && DeviceService.class.getName().equals(i.getComponent().getClassName());
        assertTrue(started);
        // the band's answer closes the dialog
        a.sendBroadcast(new Intent(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity a = main(false, -1);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the toast.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.system_exit)));
        assertFalse(a.isFinishing());
        // the second press ends the process with System.exit(0): trap it
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check other than exit is allowed, so the rest of the test keeps
            // running under this manager.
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
            fail("the second back press did not leave");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests can
            // still call System.exit.
            System.setSecurityManager(old);
        }
    }
}
