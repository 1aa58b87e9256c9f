/*
 * Walks the settings screens the way a user would: main() opens MainActivity on the person or
 * settings tab, and open() follows a row click to its screen. Each test seeds tables or
 * preferences first, acts through clicks, time pickers, typed text and confirm dialogs, and then
 * checks what was stored by querying the database or preferences directly. Query results are
 * flattened with group_concat into one string, so a single assertEquals covers every row. Helpers
 * at the top read and answer the latest dialog and set the shared time picker that several screens
 * reuse.
 */
package com.ralretec.health;

import static com.ralretec.health.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.facility.AddPushActivity;
import com.ralretec.health.facility.NotFazeTimeActivity;
import com.ralretec.health.facility.PushListActivity;
import com.ralretec.health.facility.ServiceAddressActivity;
import com.ralretec.health.facility.SetTargetRemindActivity;
import com.ralretec.health.facility.SyncTimeActivity;
import com.ralretec.health.person.TargetSetActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The step target, logout, the push list, the band settings screens and the restart row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static String dialogMessage() {
        // Reads the message of the most recent dialog only, so it must be called before any later
        // dialog opens.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message);
    }

    private static void confirm(boolean ok) {
        // True presses the confirm text and false presses the back text of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(ok ? R.id.dialog_text_confirm : R.id.dialog_text_back).performClick();
    }

    private static void pick(Activity a, int hour, int minute) {
        TimePicker p = a.findViewById(R.id.date_time);
        p.setHour(hour);
        p.setMinute(minute);
    }

    @Test
    public void stepTargetIsSavedAndThePersonTabRecounts() {
        // The target is 11500 and today has 11000 steps, so the person tab counts zero days that
        // reached it.
        sql("insert into t_sport_target(steps) values(?)", 11500);
        sport(day(0), 11000, 0, 0);
        MainActivity main = main(false, 1);
        assertEquals("0", text(main, R.id.text_standards_days));
        TargetSetActivity t = open(main, R.id.linearlayout_targetset, TargetSetActivity.class);
        int orange = t.getResources().getColor(R.color.orange);
        assertEquals("11500", text(t, R.id.text_step));
        assertEquals(orange, ((TextView) t.findViewById(R.id.lable_amateur)).getCurrentTextColor());
        // The walking time in the expected text matches 100 steps a minute: 11500 steps give 115
        // minutes, shown as 1 hour 55 minutes.
        assertEquals("步行1小时55分钟", text(t, R.id.text_walk));
        assertEquals("跑步1小时11分钟", text(t, R.id.text_running));

        t.findViewById(R.id.lable_hobby).performClick();
        assertEquals(orange, ((TextView) t.findViewById(R.id.lable_hobby)).getCurrentTextColor());
        assertNotEquals(orange, ((TextView) t.findViewById(R.id.lable_amateur)).getCurrentTextColor());
        // the hobby label put the ruler at 1 (thousand); drag it ten units to the left
        View ruler = t.findViewById(R.id.customruler);
        // One ruler unit is 20 dp, converted to pixels here so the drag covers exactly ten units
        // whatever the screen density is.
        float unit = 20 * t.getResources().getDisplayMetrics().density;
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300 - 10 * unit, 5, 0));
        assertEquals("11000", text(t, R.id.text_step));
        // At 100 steps a minute, 11000 steps give 110 minutes, shown as 1 hour 50 minutes.
        assertEquals("步行1小时50分钟", text(t, R.id.text_walk));

        t.findViewById(R.id.button_save).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("保存成功!"));
        // group_concat joins every stored target, so this also shows that saving left a single row
        // rather than adding a second one.
        assertEquals("11000", one("select group_concat(steps) v from t_sport_target"));
        // The text on the already open MainActivity changes after the save, so the person tab
        // recounts against the new target: 11000 now reaches it.
        assertEquals("1", text(main, R.id.text_standards_days));
    }

    @Test
    public void logoutAsksThenForgetsUserAndBandAndStopsTheService() {
        prefs().putString("userName", "user1");
        prefs().putString("password", "pw");
        MainActivity main = main(true, 1);
        View out = main.findViewById(R.id.linearlayout_out);
        assertEquals(View.VISIBLE, out.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearlayout_login).getVisibility());

        out.performClick();
        assertEquals("是否退出登录？", dialogMessage());
        // Answering no leaves the login stored.
        confirm(false);
        assertEquals("user1", prefs().getString("userName"));

        out.performClick();
        confirm(true);
        idle();
        // Both the login and the saved band are cleared; the shown checks expect the empty string
        // for each key.
        for (String key : new String[] {"userName", "password", "deviceName", "deviceAddress"})
            assertEquals("", prefs().getString(key));
        assertEquals(View.GONE, out.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_login).getVisibility());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> CommonConfiguration.DIS_CONNECT_DEVICE_NOTIFICATION.equals(i.getAction())));
        // Checks that the device service was stopped by its action name, not by its class.
        assertEquals("com.ralretec.health.service.DeviceService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
    }

    private static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package with Robolectric's package manager so the push screens see it as
        // installed with this label.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The check box or toggle of the push_list row whose hidden item_id holds pkg. */
    private static CompoundButton check(Activity a, String pkg, int id) {
        RecyclerView list = a.findViewById(R.id.push_list);
        // Only rows that are currently laid out are searched; each row keeps its full package name
        // in the item_id view.
        for (int i = 0; i < list.getChildCount(); i++)
            if (("com.example." + pkg).equals(text(list.getChildAt(i), R.id.item_id)))
                return list.getChildAt(i).findViewById(id);
        throw new AssertionError(pkg);
    }

    private static Object one(String sql) {
        return rows(sql).get(0).get("v");
    }

    /**
     * substr from position 13 drops the 12 characters of "com.example.", so each row reads as
     * name=flag, for example chat=1; the inner order by keeps the joined result sorted.
     */
    private static final String PUSHES = "select group_concat(substr(package_name,13)||'='||is_enabled) v"
            + " from (select * from t_app_push_info order by package_name)";

    @Test
    public void pushListShowsChosenInstalledAppsAndSwitchesThem() {
        install("com.example.chat", "聊天");
        install("com.example.mail", "邮件");
        install("com.example.news", "新闻");
        // gone is stored but never installed, so it must not show in the list; the did value is
        // the same for every row.
        for (Object[] r : new Object[][] {{"com.example.chat", 1}, {"com.example.mail", 0}, {"com.example.gone", 1}})
            sql("insert into t_app_push_info(did,package_name,is_enabled) values(?,?,?)", "00:11", r[0], r[1]);

        PushListActivity list = open(main(false, 3), R.id.linearlayout_pushlist, PushListActivity.class);
        // Opening the push list also asks for the notification listener settings screen.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(list).getNextStartedActivity().getAction());
        // an app no longer installed is left out
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.push_list)).getAdapter().getItemCount());
        assertEquals("聊天", text((View) check(list, "chat", R.id.item_toggle).getParent(), R.id.item_title));
        assertTrue(check(list, "chat", R.id.item_toggle).isChecked());
        assertFalse(check(list, "mail", R.id.item_toggle).isChecked());
        check(list, "mail", R.id.item_toggle).performClick();
        check(list, "chat", R.id.item_toggle).performClick();
        // Each toggle writes its row at once: mail becomes 1 and chat becomes 0, and gone keeps
        // its value even though it is not listed.
        assertEquals("chat=0,gone=1,mail=1", one(PUSHES));

        AddPushActivity add = open(list, R.id.linearlayout_addpush, AddPushActivity.class);
        // The add screen loads its app list through AsyncTasks held by the paused executor; runAll
        // runs them and idle delivers their results on the main thread.
        tasks.runAll();
        idle();
        assertFalse(check(add, "news", R.id.item_checkbox_push).isChecked());
        // mail starts ticked because it was enabled on the list screen just before.
        assertTrue(check(add, "mail", R.id.item_checkbox_push).isChecked());
        check(add, "news", R.id.item_checkbox_push).performClick();
        check(add, "mail", R.id.item_checkbox_push).performClick();
        add.findViewById(R.id.button_ok).performClick();
        assertTrue(add.isFinishing());
        // OK replaces the stored rows with the ticked apps, all enabled: mail is removed, chat
        // comes back as 1 even though its toggle was 0, news is added, and gone is dropped.
        assertEquals("chat=1,news=1", one(PUSHES));

        // Cancel unticks every box and forgets those choices: only what is ticked after it is saved
        add = open(list, R.id.linearlayout_addpush, AddPushActivity.class);
        tasks.runAll();
        idle();
        check(add, "mail", R.id.item_checkbox_push).performClick();
        add.findViewById(R.id.button_cancel).performClick();
        idle();
        for (String pkg : new String[] {"chat", "mail", "news"})
            assertFalse(pkg, check(add, pkg, R.id.item_checkbox_push).isChecked());
        check(add, "chat", R.id.item_checkbox_push).performClick();
        check(add, "mail", R.id.item_checkbox_push).performClick();
        add.findViewById(R.id.button_ok).performClick();
        // news was not ticked again after Cancel, so it is dropped from the stored set.
        assertEquals("chat=1,mail=1", one(PUSHES));
    }

    @Test
    public void targetRemindTimeIsKeptAsHourAndMinute() {
        // A time of "null" makes the picker fall back to 12:00; getMinute gives 0 without padding,
        // hence "12:0".
        Intent none = new Intent().putExtra("time", "null");
        TimePicker picker = start(SetTargetRemindActivity.class, none).findViewById(R.id.date_time);
        assertEquals("12:0", picker.getHour() + ":" + picker.getMinute());

        SetTargetRemindActivity remind = open(main(false, 3), R.id.linearlayout_target_remind, SetTargetRemindActivity.class);
        pick(remind, 9, 5);
        remind.findViewById(R.id.text_save).performClick();
        assertTrue(ShadowToast.showedToast("保存成功"));
        assertTrue(remind.isFinishing());
        // The stored time is zero padded, so 9 and 5 become "09:05".
        assertEquals("09:05", one("select remind_time v from t_target_remind"));
        // the stored time wins over the one passed in
        picker = start(SetTargetRemindActivity.class, none.putExtra("time", "07:30")).findViewById(R.id.date_time);
        assertEquals("9:5", picker.getHour() + ":" + picker.getMinute());
    }

    @Test
    public void notFazeTimeSavesADistinctStartAndEnd() {
        NotFazeTimeActivity n = open(main(false, 3), R.id.linearlayout_notfaze, NotFazeTimeActivity.class);
        View settings = n.findViewById(R.id.linearlayout_set_info);
        // With nothing stored the range is 23:00 to 06:30, and its settings stay hidden until the
        // toggle is switched on.
        assertEquals("23:00-06:30", text(n, R.id.text_notfaze_time));
        assertEquals(View.GONE, settings.getVisibility());
        n.findViewById(R.id.toggle_notfaze_state).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        // Clicking the start row points the shared picker at the start time, so the pick below
        // changes only the first half of the range.
        n.findViewById(R.id.linearlayout_start_time).performClick();
        pick(n, 22, 15);
        assertEquals("22:15-06:30", text(n, R.id.text_notfaze_time));
        n.findViewById(R.id.text_save).performClick();
        assertTrue(n.isFinishing());
        String saved = "select start_time||'-'||end_time||' '||state v from t_notfaze_time";
        // The toggle state is stored with the range, and 1 means it is on.
        assertEquals("22:15-06:30 1", one(saved));

        // Starting the screen again without an intent shows the stored range and turns the toggle
        // back on.
        n = start(NotFazeTimeActivity.class, null);
        assertEquals("22:15-06:30", text(n, R.id.text_notfaze_time));
        assertTrue(((CompoundButton) n.findViewById(R.id.toggle_notfaze_state)).isChecked());
        // an end equal to the start is refused
        n.findViewById(R.id.linearlayout_end_time).performClick();
        pick(n, 22, 15);
        n.findViewById(R.id.text_save).performClick();
        // An end time of 22:15, the same as the start, makes the screen show this dialog and
        // leaves the stored row as it was.
        assertEquals("设置相同时间将无法保存", dialogMessage());
        assertEquals("22:15-06:30 1", one(saved));
    }

    /** Types a value into a field and saves. */
    private static void save(Activity a, int field, String value) {
        ((TextView) a.findViewById(field)).setText(value);
        a.findViewById(R.id.text_save).performClick();
    }

    @Test
    public void syncIntervalIsStoredWithFiveAsDefault() {
        SyncTimeActivity s = open(main(false, 3), R.id.linearlayout_sync_time, SyncTimeActivity.class);
        // With no syncTime saved, the field shows 5.
        assertEquals("5", text(s, R.id.text_sync_time));
        save(s, R.id.text_sync_time, "15");
        assertEquals("15", prefs().getString("syncTime"));
        // The result code lets the calling screen see that the interval changed.
        assertEquals(SyncTimeActivity.RESULTCODE_SYNCTIME, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
        s = start(SyncTimeActivity.class, null);
        assertEquals("15", text(s, R.id.text_sync_time));
        save(s, R.id.text_sync_time, "");
        // An empty field stores the default of 5 instead of an empty value.
        assertEquals("5", prefs().getString("syncTime"));
    }

    @Test
    public void serviceAddressGetsTrailingSlashOrFallsBackToDefault() {
        ServiceAddressActivity s = open(main(false, 3), R.id.linearlayout_service_address, ServiceAddressActivity.class);
        // Read before saving, while the configuration still holds the default address.
        String fallback = CommonConfiguration.HTTP_SERVICE_ADDRESS;
        assertEquals(fallback, text(s, R.id.text_service_address));
        save(s, R.id.text_service_address, "http://localhost:8080");
        // The static configuration gets a trailing slash added, while the field, when the screen
        // is opened again, shows the address as typed.
        assertEquals("http://localhost:8080/", CommonConfiguration.HTTP_SERVICE_ADDRESS);
        assertEquals(ServiceAddressActivity.RESULTCODE_SERVICE_ADDRESS, shadowOf(s).getResultCode());
        s = start(ServiceAddressActivity.class, null);
        assertEquals("http://localhost:8080", text(s, R.id.text_service_address));
        save(s, R.id.text_service_address, "");
        // An empty address puts the configuration back to the default.
        assertEquals(fallback, CommonConfiguration.HTTP_SERVICE_ADDRESS);
        // back, then saving in the dialog, works as the save button
        s = start(ServiceAddressActivity.class, null);
        ((TextView) s.findViewById(R.id.text_service_address)).setText("http://localhost:9090");
        s.findViewById(R.id.go_back).performClick();
        confirm(true);
        assertEquals("http://localhost:9090/", CommonConfiguration.HTTP_SERVICE_ADDRESS);
        // Preferences keep the address without the slash that the configuration adds.
        assertEquals("http://localhost:9090", prefs().getString("serviceAddress"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void restartRowSendsTheBarePushMessage() {
        MainActivity main = main(false, 3);
        // Broadcasts sent while main() set up the activity are cleared, so only what the restart
        // row sends is counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        main.findViewById(R.id.linearlayout_restart).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(CommonConfiguration.PUSH_MESSAGE_NOTIFICATION, sent.get(0).getAction());
        // The broadcast carries no extras at all, not even an empty bundle.
        assertNull(sent.get(0).getExtras());
    }
}
