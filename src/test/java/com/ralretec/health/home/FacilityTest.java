/*
 * Drives MainActivity's facility tab against a BandStub standing in for the Bluetooth band:
 * scanning for and binding a band, reconnecting a saved band, and pushing a firmware file to it.
 * start() launches MainActivity, confirms it asked for DeviceService, and creates that service
 * itself, since Robolectric only records the request. Tests that need a saved band write its name
 * and address to the shared preferences before calling start(). Broadcasts such as the update
 * request reach the service, and its result broadcasts are read back with broadcasts().
 */
package com.ralretec.health.home;

import static org.junit.Assert.*;
import static com.ralretec.health.Screens.broadcasts;
import static com.ralretec.health.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.app.framework.common.db.SharedPreferencesDao;
import com.ralretec.health.MainActivity;
import com.ralretec.health.R;
import com.ralretec.health.config.CommonConfiguration;
import com.ralretec.health.service.DeviceService;
import com.ralretec.health.stub.BandStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The facility tab and the band behind DeviceService: binding a band and its firmware update. */
@RunWith(RobolectricTestRunner.class)
public class FacilityTest {
	/**
	 * The same name and address are given to BandStub and saved as the bound band, so the service
	 * finds and links to the stub.
	 */
	private static final String NAME = "AIR-BAND", ADDRESS = "C8:0F:10:00:00:01";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;
	/**
	 * The same preferences store that the app reads the bound band from.
	 */
	private final SharedPreferencesDao prefs = new SharedPreferencesDao(app, CommonConfiguration.SHAREDPREFERENCES_NAME);

	@Before
	public void setUp() {
		// the screens' AsyncTasks run at once (they sleep a second, then broadcast)
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** MainActivity as it starts, with the DeviceService it asked for created as Android would */
	private MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent started;
		// Skips any other started services until DeviceService's start request turns up, or the
		// queue runs out and started is null.
		while ((started = shadowOf(app).getNextStartedService()) != null && !DeviceService.class.getName().equals(started.getComponent().getClassName())) {
		}
		assertNotNull(started);
		// The service is created here by hand, because Robolectric only records startService and
		// never creates the service.
		Robolectric.buildService(DeviceService.class).create();
		idle();
		return main.get();
	}

	private static void facilityTab(MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void bindBandFromScan() {
		BandStub band = new BandStub(NAME, ADDRESS);
		MainActivity main = start();
		assertTrue(ShadowToast.showedToast("没有要连接的设备"));
		facilityTab(main);
		assertEquals("未连接", text(main.findViewById(R.id.device_link)));

		main.findViewById(R.id.linearlayout_relieve).performClick();
		band.answerScan();
		// A second scan answer from the same band still gives one row, so repeated results for one
		// address are merged.
		band.answerScan();
		idle();
		RecyclerView list = main.findViewById(R.id.device_list);
		assertEquals(1, list.getAdapter().getItemCount());
		View row = list.findViewHolderForAdapterPosition(0).itemView;
		// The expected string joins item_address and then item_name, in that order.
		assertEquals(NAME + " " + ADDRESS, text(row.findViewById(R.id.item_address)) + " " + text(row.findViewById(R.id.item_name)));
		row.performClick();
		idle();
		assertEquals(ADDRESS, prefs.getString("deviceAddress"));
		assertEquals("已连接", text(main.findViewById(R.id.device_link)));
		assertEquals(NAME, text(main.findViewById(R.id.device_name)));
		assertEquals(ADDRESS, text(main.findViewById(R.id.device_num)));
	}

	@Test
	public void savedBandReconnects() {
		prefs.putString("deviceName", NAME);
		prefs.putString("deviceAddress", ADDRESS);
		BandStub band = new BandStub(NAME, ADDRESS);
		MainActivity main = start();
		band.disconnect();
		idle();
		// With a saved band the service tries to link at start-up, and the stub's drop produces
		// the failure toast.
		assertTrue(ShadowToast.showedToast("连接设备" + NAME + "失败"));
		facilityTab(main);
		assertEquals("已连接", text(main.findViewById(R.id.device_link)));
		assertEquals(NAME, text(main.findViewById(R.id.device_name)));
		// The tab still reads connected and two connect results have gone out, so the drop was
		// followed by a new link.
		assertEquals(2, broadcasts(CommonConfiguration.RESULT_CONNECT_DEVICE_NOTIFICATION).size());

		RecyclerView list = main.findViewById(R.id.device_list);
		assertEquals(View.GONE, list.getVisibility());
		main.findViewById(R.id.linearlayout_relieve).performClick(); // unbind: the bands found show again
		band.answerScan();
		idle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getItemCount());
		// Destroying the activity must leave no LE scan callback registered with the adapter.
		this.main.pause().stop().destroy(); // leaving the app ends the scan
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void firmwareReachesBand() throws Exception {
		prefs.putString("deviceName", NAME);
		prefs.putString("deviceAddress", ADDRESS);
		BandStub band = new BandStub(NAME, ADDRESS);
		MainActivity main = start();
		facilityTab(main);
		File file = new File(app.getCacheDir(), "band.hex");
		// The file does not exist yet: one result with progress 0 and code 2 is broadcast, and the
		// band's image stays empty.
		update(file); // not downloaded: the band gets nothing
		assertEquals("[2]", updates(0).toString());
		assertEquals(0, band.getImage().length);

		// an address record, ten data records of four bytes, the end record
		StringBuilder hex = new StringBuilder(":020000040000FA\n");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int r = 0; r < 10; r++) {
			int[] rec = {4, 0, r * 4, 0, 0x10 + r, 0x20 + r, 0x30 + r, 0x40 + r};
			int sum = 0;
			hex.append(':');
			for (int i = 0; i < rec.length; i++) {
				hex.append(String.format("%02X", rec[i]));
				sum += rec[i];
				if (i > 3)
					data.write(rec[i]);
			}
			// Checksum is the two's complement of the byte sum: for r = 0 the bytes 04 00 00 00 10
			// 20 30 40 sum to 0xA4, giving 0x5C.
			hex.append(String.format("%02X\n", -sum & 0xFF));
		}
		Files.write(file.toPath(), hex.append(":00000001FF\n").toString().getBytes());
		update(file);
		// The band must end up holding exactly the data bytes, with the address and end records
		// stripped.
		assertArrayEquals(data.toByteArray(), band.getImage());
		assertTrue(band.isActivated());
		assertTrue(updates(100).contains(0));
		assertTrue(ShadowToast.showedToast("升级成功"));
	}

	private void update(File file) {
		app.sendBroadcast(new Intent(CommonConfiguration.TARGET_UPDATEDEVICE_NOTIFICATION).putExtra("uploadFilePath", file.getPath()));
		idle();
	}

	/** The codes of the update results broadcast with this progress */
	private List<Integer> updates(int progress) {
		List<Integer> codes = new ArrayList<>();
		for (Intent i : broadcasts(CommonConfiguration.RESULT_UPDATE_DEVICE_NOTIFICATION))
			if (i.getIntExtra("progress", -1) == progress)
				codes.add(i.getIntExtra("code", -1));
		return codes;
	}
}
