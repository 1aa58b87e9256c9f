/*
 * Exercises shared UI helpers under Robolectric: the loading dialog, the adapters that bind
 * HashMap rows to views by pairing keys with view ids, the popup windows, and ViewFactory's image
 * loading. Rows are built with row(), and ids() looks up the view id named after each key, so keys
 * and ids must share names. rows() lays out a real RecyclerView to obtain bound item views. The
 * calls list records listener events in order, so tests check both which events fired and that
 * none fired after a rebind.
 */
package com.app.framework.common;

import static org.junit.Assert.*;
import static com.ralretec.health.Screens.rebind;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.*;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.app.framework.common.adapter.*;
import com.app.framework.common.widget.loading.activity.LoadingDialog;
import com.app.framework.common.widget.viewpager.image.ViewFactory;
import com.app.framework.common.widget.window.*;
import com.ralretec.health.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FrameworkWidgetsTest {

    /**
     * Created once per test instance as a fully set-up Activity, so its window, resources and
     * decor view are available to the dialogs, popups and adapters.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final List<String> calls = new ArrayList<>();

    /**
     * Arguments alternate key, value, so an odd count throws on kv[i + 1].
     */
    private static HashMap<String, Object> row(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** row keys are named after their view ids */
    private static Integer[] ids(String[] keys) throws Exception {
        Integer[] ids = new Integer[keys.length];
        // getField throws NoSuchFieldException when no view id has the key's name, so a misspelt
        // key fails the test immediately.
        for (int i = 0; i < keys.length; i++) ids[i] = R.id.class.getField(keys[i]).getInt(null);
        return ids;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Drawable img(View v, int id) {
        return ((ImageView) v.findViewById(id)).getDrawable();
    }

    private static boolean checked(View v, int id) {
        return ((CompoundButton) v.findViewById(id)).isChecked();
    }

    private static View latestDialog() {
        // The decor view of the most recently shown dialog, so ids are looked up inside the
        // dialog's own content.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picasso: decoded on its threads, batched on the fake clock, delivered on the main looper */
    private static void awaitImage(ImageView v) throws InterruptedException {
        // Up to 500 rounds of a 20 ms real sleep plus 50 ms on the fake clock, which allows about
        // 10 seconds of real time before the assertion fails.
        for (int i = 0; i < 500 && v.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(v.getDrawable());
    }

    private List<View> rows(RecyclerViewHolderAdapter adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new GridLayoutManager(activity, 1));
        rv.setAdapter(adapter);
        // An exact 1000 by 1000 px size makes the RecyclerView create and bind holders for the
        // rows that fit. findViewHolderForAdapterPosition returns null for any row outside that
        // area, so only short data sets suit this helper.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 1000, 1000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return out;
    }

    @Test // LoginActivity's dialog and PersonInfoActivity's (type 1)
    public void loadingDialogShowsMessageInEitherLayout() {
        // The two-argument constructor gives the vertical layout with the background alpha checked
        // below; passing type 1 gives the horizontal one.
        new LoadingDialog(activity, "正在登录验证").show();
        View d = latestDialog();
        assertEquals("正在登录验证", text(d, R.id.loading_textview));
        LinearLayout box = (LinearLayout) d.findViewById(R.id.LinearLayout);
        assertEquals(LinearLayout.VERTICAL, box.getOrientation());
        assertEquals(210, box.getBackground().getAlpha());

        new LoadingDialog(activity, "正在获取人员信息", 1).show();
        d = latestDialog();
        assertEquals("正在获取人员信息", text(d, R.id.loading_textview));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) d.findViewById(R.id.LinearLayout)).getOrientation());
    }

    @Test // PushListActivity's form (push_list_item, item click + toggle listener)
    public void recyclerAdapterBindsRowsAndRoutesClicks() throws Exception {
        String[] keys = {"item_id", "item_title", "item_image", "item_toggle"};
        List<HashMap<String, Object>> data = new ArrayList<>();
        data.add(row("item_id", "com.a", "item_title", "应用A", "item_image", new BitmapDrawable(activity.getResources(), bmp), "item_toggle", true));
        data.add(row("item_id", "com.b", "item_title", "应用B", "item_image", R.mipmap.ic_launcher, "item_toggle", false));
        // Row 0 supplies a ready Drawable and is checked at once, while row 1 supplies a resource
        // id that loads asynchronously and needs awaitImage.
        RecyclerViewHolderAdapter adapter = new RecyclerViewHolderAdapter(activity.getApplicationContext(), data, R.layout.push_list_item, keys, ids(keys),
                (v, position) -> calls.add("click " + position), null, null, (v, b, on) -> calls.add(text(v, R.id.item_id) + " " + on));
        assertTrue(adapter.getItemViewHeight() > 0);
        List<View> rows = rows(adapter);
        assertEquals("应用A", text(rows.get(0), R.id.item_title));
        assertTrue(checked(rows.get(0), R.id.item_toggle));
        assertSame(bmp, ((BitmapDrawable) img(rows.get(0), R.id.item_image)).getBitmap());
        awaitImage((ImageView) rows.get(1).findViewById(R.id.item_image));

        rows.get(1).performClick();
        // The toggle goes from true to false. Its listener looks up item_id in the view it
        // receives, so that view must be the whole row, not just the toggle.
        rows.get(0).findViewById(R.id.item_toggle).performClick();
        assertEquals(Arrays.asList("click 1", "com.a false"), calls);

        // recycled for a row without a picture: the old picture goes, the old listener hears nothing
        data.add(row("item_id", "com.c", "item_title", "应用C", "item_image", null, "item_toggle", true));
        rebind(rows.get(0), 2);
        assertNull(img(rows.get(0), R.id.item_image));
        // Rebinding turns the toggle back to checked for the third row, yet calls still holds 2
        // entries, so setting state during binding fires no listener.
        assertEquals(2, calls.size());
    }

    @Test // AddPushActivity's check box; empty values hidden; ListView and ExpandableListView adapters
    public void adaptersHideEmptyValuesAndKeepSpans() throws Exception {
        String[] keys = {"item_title", "item_checkbox_push"};
        List<HashMap<String, Object>> data = new ArrayList<>();
        data.add(row("item_title", "应用A", "item_checkbox_push", false));
        data.add(row("item_title", "应用B", "item_checkbox_push", true));
        // A shorter constructor form, with the check listener in a different argument position and
        // no item click.
        List<View> rows = rows(new RecyclerViewHolderAdapter(activity, data, R.layout.add_push_item, keys, ids(keys), null, null,
                (v, b, on) -> calls.add(text(v, R.id.item_title) + " " + on)));
        assertTrue(checked(rows.get(1), R.id.item_checkbox_push));
        // Row 0's box was unchecked, so clicking it reports true.
        rows.get(0).findViewById(R.id.item_checkbox_push).performClick();
        assertEquals(Arrays.asList("应用A true"), calls);
        // Rebinding row 1's checked box to row 0's data changes its state without any new entry in
        // calls.
        rebind(rows.get(1), 0); // recycled: the old listener hears nothing
        assertEquals(Arrays.asList("应用A true"), calls);

        keys = new String[]{"item_title", "item_image", "item_id"};
        SpannableString span = new SpannableString("应用C");
        span.setSpan(new ForegroundColorSpan(0xffef6c00), 0, 2, 0);
        data.clear();
        data.add(row("item_title", span, "item_image", bmp, "item_id", "1"));
        data.add(row("item_title", "", "item_image", null, "item_id", "2"));
        // The final array lists the keys whose views are hidden when their value is empty, here
        // only the title.
        ListViewAdapter list = new ListViewAdapter(activity, data, R.layout.push_list_item, keys, ids(keys), new String[]{"item_title"});
        FrameLayout parent = new FrameLayout(activity);
        View r0 = list.getView(0, null, parent), r1 = list.getView(1, null, parent);
        CharSequence title = ((TextView) r0.findViewById(R.id.item_title)).getText();
        // The title keeps its span, which shows the CharSequence is set as given rather than
        // converted to a plain string.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class).length);
        assertSame(bmp, ((BitmapDrawable) img(r0, R.id.item_image)).getBitmap());
        assertEquals(View.GONE, r1.findViewById(R.id.item_title).getVisibility());
        assertNull(img(r1, R.id.item_image));
        // reused row views show their new row only
        assertNull(img(list.getView(1, r0, parent), R.id.item_image));
        assertEquals(View.VISIBLE, list.getView(0, r1, parent).findViewById(R.id.item_title).getVisibility());
        // With both keys listed as hideable, row 1's null image makes its view GONE, and rebinding
        // the row to row 0 must make both views visible again.
        rows = rows(new RecyclerViewHolderAdapter(activity, data, R.layout.push_list_item, keys, ids(keys), new String[]{"item_title", "item_image"}));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.item_image).getVisibility());
        rebind(rows.get(1), 0);
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.item_title).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.item_image).getVisibility());

        // children are found under the string form of the parent's key value; an empty image path loads nothing
        List<HashMap<String, Object>> groups = Arrays.asList(row("item_id", 5, "item_title", "06:30", "item_image", ""), row("item_id", 6, "item_title", "12:00", "item_image", ""));
        Map<String, List<HashMap<String, Object>>> children = new HashMap<>();
        children.put("5", Arrays.asList(row("item_title", "周一", "item_image", ""), row("item_title", "周二", "item_image", "")));
        String[] p = {"item_title", "item_image"};
        ExpandableListViewAdapter ex = new ExpandableListViewAdapter(activity, groups, children, R.layout.add_push_item, R.layout.push_list_item,
                p, p, ids(p), ids(p), "item_id");
        assertEquals(2, ex.getChildrenCount(0));
        assertEquals(0, ex.getChildrenCount(1));
        assertEquals("12:00", text(ex.getGroupView(1, false, null, parent), R.id.item_title));
        assertEquals("周二", text(ex.getChildView(0, 1, true, null, parent), R.id.item_title));
    }

    @Test
    public void popupWindowsShowTheirLayoutAndRouteClicks() {
        View root = activity.getWindow().getDecorView();
        // The three ids come from that layout: the first two forward clicks to the listener and
        // keep the window open, and the third is the cancel item.
        SelectPicPopupWindow pick = new SelectPicPopupWindow(activity, R.layout.activity_set_alarm_clock, R.id.monday, R.id.tuesday, R.id.wednesday,
                v -> calls.add("item " + v.getId()));
        pick.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        View menu = pick.getContentView();
        menu.findViewById(R.id.monday).performClick();
        menu.findViewById(R.id.tuesday).performClick();
        assertEquals(Arrays.asList("item " + R.id.monday, "item " + R.id.tuesday), calls);
        assertTrue(pick.isShowing());
        menu.findViewById(R.id.wednesday).performClick(); // cancel only closes
        assertFalse(pick.isShowing());
        // Closing through cancel adds nothing to calls, which still holds only the two item
        // clicks.
        assertEquals(2, calls.size());

        // Only checked for showing and for its content containing item_address; no click routing
        // is tested here.
        ListViewPicPopupWindow list = new ListViewPicPopupWindow(activity, R.layout.device_list_item);
        list.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        assertTrue(list.isShowing());
        assertNotNull(list.getContentView().findViewById(R.id.item_address));
    }

    @Test
    public void viewFactoryLoadsEachImageSource() throws Exception {
        // A Bitmap is wrapped in a BitmapDrawable over the same bitmap, a Drawable is used as is,
        // and null leaves the image empty.
        assertSame(bmp, ((BitmapDrawable) ViewFactory.getImageView(activity, bmp).getDrawable()).getBitmap());
        BitmapDrawable bd = new BitmapDrawable(activity.getResources(), bmp);
        assertSame(bd, ViewFactory.getImageView(activity, bd).getDrawable());
        assertNull(ViewFactory.getImageView(activity, null).getDrawable());

        // The launcher icon is copied into a temporary file so that the File, Uri and file-path
        // sources have real image bytes to load.
        File file = File.createTempFile("banner", ".png");
        Files.copy(activity.getResources().openRawResource(R.mipmap.ic_launcher), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Object[] sources = {R.mipmap.head_picture, Uri.fromFile(file), file, "file://" + file.getAbsolutePath()};
        // Every source loads asynchronously, so each ImageView is polled until a drawable arrives.
        for (Object source : sources) awaitImage(ViewFactory.getImageView(activity, source));
    }
}
