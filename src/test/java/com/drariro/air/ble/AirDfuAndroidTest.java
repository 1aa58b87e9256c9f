/*
 * Drives AirDfuAndroid.initDfu through three outcomes against a Robolectric GATT connection: a
 * missing hex file, a device without the update service, and a device that offers it. Each
 * listener callback is recorded as "code message" in messages. After a load succeeds, the test
 * reads the image size and check value the instance keeps. It also reads the notification value
 * written to the control characteristic's configuration descriptor.
 */
package com.drariro.air.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ralretec.health.config.CommonConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirDfuAndroidTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every AirDfuAndroid built by dfu() shares this list, so it holds the callbacks of all four
	 * initDfu calls in call order; the progress argument is dropped.
	 */
	private final List<String> messages = new ArrayList<>();
	private final Context context = RuntimeEnvironment.getApplication();

	private AirDfuAndroid dfu() {
		// Builds a fresh instance on every call, so only the instance kept in the local dfu
		// carries the loaded image for the final assertions.
		return new AirDfuAndroid(context, (code, message, progress) -> messages.add(code + " " + message),
				CommonConfiguration.UUID_DFU_SERVICE, CommonConfiguration.UUID_DFU_PACKET, CommonConfiguration.UUID_DFU_CONTROL, null);
	}

	@Test
	public void hexFileGivesImageSizeAndChecker() throws Exception {
		// "123456789" in two data records, between an address record and the end record
		File hex = tmp.newFile("fw.hex");
		// The two data records have length fields 4 and 5, which add up to the 9 bytes asserted in
		// imageSize.
		Files.write(hex.toPath(), ":020000040000FA\n:040000003132333432\n:050004003536373839E4\n:00000001FF\n\n".getBytes()); // ends with a blank line
		BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.connectGatt(context, false, new BluetoothGattCallback() {});

		// The path points into the temporary folder but was never created, so code 2 is reported
		// before any GATT lookup.
		dfu().initDfu(new File(tmp.getRoot(), "none.hex").getPath(), gatt, false);
		dfu().initDfu(hex.getPath(), gatt, false); // the band offers no update service yet

		// The service is registered with the shadow GATT only after the first two calls, which is
		// why the second call reports code 5; discoverServices makes it visible to the calls that
		// follow.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(CommonConfiguration.UUID_DFU_SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(UUID.fromString(CommonConfiguration.UUID_DFU_CONTROL),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString(CommonConfiguration.UUID_CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE);
		// initDfu can only enable notifications if this descriptor hangs on the control
		// characteristic; its value is the last assertion.
		control.addDescriptor(config);
		service.addCharacteristic(control);
		shadowOf(gatt).addDiscoverableService(service);
		gatt.discoverServices();
		AirDfuAndroid dfu = dfu();
		dfu.initDfu(hex.getPath(), gatt, false);
		// The retry on the same instance repeats both messages, so a loaded instance can run
		// initDfu again.
		dfu.initDfu(hex.getPath(), gatt, false); // tried again on the same instance

		assertEquals(Arrays.asList("2 hex file not found", "5 can not find service with " + CommonConfiguration.UUID_DFU_SERVICE,
				"0 hex file loaded", "3 wait notify", "0 hex file loaded", "3 wait notify"), messages);
		// The size is four bytes, least significant first: 9 becomes {9, 0, 0, 0}.
		assertArrayEquals(new byte[] {9, 0, 0, 0}, dfu.imageSize);
		// The check value is also stored low byte first, so 0x29B1 becomes {0xb1, 0x29}.
		assertArrayEquals(new byte[] {(byte) 0xb1, 0x29}, dfu.checker); // CRC-16/CCITT-FALSE of "123456789" is 0x29B1
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
	}
}
