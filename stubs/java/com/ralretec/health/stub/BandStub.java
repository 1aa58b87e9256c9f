package com.ralretec.health.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.ralretec.health.config.CommonConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * 手环的替身：测试和启动时代替手环硬件（在 Robolectric 的蓝牙 shadow 上）。
 *
 * It answers an LE scan with its name and address, accepts a GATT connection, offers the band's
 * data service and the firmware-update (DFU) service, answers the DFU exchange as AirDfuAndroid
 * expects and keeps the image it received. Like real hardware it answers later, not inside the
 * call: its connection, write acknowledgements and replies go through the main looper, so a test
 * runs them with shadowOf(getMainLooper()).idle().
 */
public class BandStub {

	private static final UUID CONTROL = UUID.fromString(CommonConfiguration.UUID_DFU_CONTROL);
	private static final UUID PACKET = UUID.fromString(CommonConfiguration.UUID_DFU_PACKET);
	/** What the next write on the DFU packet characteristic holds */
	private static final int NOTHING = 0, SIZE = 1, CHECKER = 2, DATA = 3;

	private final String address;
	private final BluetoothDevice device;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothGattService dataService;
	private final BluetoothGattService dfuService;
	private final BluetoothGattCharacteristic control;
	private BluetoothGatt gatt;
	/** The app's callback; the band stands between it and the shadow gatt */
	private BluetoothGattCallback app;

	private int expecting = NOTHING;
	private int imageSize;
	private int window;
	private int packets;
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private boolean activated;

	/** Switches the phone's Bluetooth on and puts this band in reach under name and address. */
	public BandStub(String name, String address) {
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
		shadowDevice.setName(name);
		shadowDevice.setGattConnectionInterceptor(this::accept);

		dataService = new BluetoothGattService(UUID.fromString(CommonConfiguration.UUID_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = characteristic(dataService, CommonConfiguration.UUID_CHARACTERISTIC_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		characteristic(dataService, CommonConfiguration.UUID_CHARACTERISTIC_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
		dfuService = new BluetoothGattService(UUID.fromString(CommonConfiguration.UUID_DFU_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		control = characteristic(dfuService, CommonConfiguration.UUID_DFU_CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		characteristic(dfuService, CommonConfiguration.UUID_DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CommonConfiguration.UUID_CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
		control.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CommonConfiguration.UUID_CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(characteristic);
		return characteristic;
	}

	/** Calls every LE scan callback the app started (BluetoothAdapter.startLeScan) with this band. */
	public void answerScan() {
		ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
		for (BluetoothAdapter.LeScanCallback callback : adapter.getLeScanCallbacks()) {
			// The signal strength is always -50 and the scan record is empty, whereas a real
			// device's advertisement reports a measured RSSI and carries advertising data.
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	/** The band goes out of reach: the app's gatt gets the disconnected state. */
	public void disconnect() {
		((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
	}

	/** The firmware data received in the last update, in the order sent. */
	public byte[] getImage() {
		return image.toByteArray();
	}

	/** Whether the app sent the activate command after a validated update. */
	public boolean isActivated() {
		return activated;
	}

	/** connectGatt on this band's device: offer the services and connect a moment later. */
	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
		app = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new BandSide());
		shadowGatt.addDiscoverableService(dataService);
		shadowGatt.addDiscoverableService(dfuService);
		handler.post(() -> shadowGatt.notifyConnection(address));
	}

	/** Sends a notification on the DFU control characteristic. */
	private void reply(byte... value) {
		final BluetoothGatt replyGatt = gatt;
		handler.post(() -> {
			control.setValue(value);
			app.onCharacteristicChanged(replyGatt, control);
		});
	}

	/** A write reaches the band: the DFU exchange (the data service's writes need no answer here). */
	private void receive(UUID uuid, byte[] value) {
		if (CONTROL.equals(uuid)) {
			switch (value[0]) {
			case 1: // start: the image size follows
				expecting = SIZE;
				break;
			case 2: // init: the checksum follows
				expecting = CHECKER;
				break;
			case 3: // receive the image
				expecting = DATA;
				image.reset();
				packets = 0;
				break;
			case 4: // validate
				// Validation compares only the number of bytes received with the announced size,
				// and the checksum write is acknowledged without being read. A DFU bootloader
				// checks the image against the init packet's checksum, so a corrupted image still
				// passes here.
				reply((byte) 16, (byte) 4, (byte) (image.size() == imageSize ? 1 : 5));
				break;
			case 5: // activate and reset
				activated = true;
				break;
			case 8: // a receipt every n packets
				window = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
				break;
			}
		} else if (PACKET.equals(uuid)) {
			if (expecting == SIZE) {
				imageSize = (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16 | (value[3] & 0xFF) << 24;
				expecting = NOTHING;
				reply((byte) 16, (byte) 1, (byte) 1);
			} else if (expecting == CHECKER) {
				expecting = NOTHING;
				reply((byte) 16, (byte) 2, (byte) 1);
			} else if (expecting == DATA) {
				image.write(value, 0, value.length);
				packets++;
				int size = image.size();
				if (size >= imageSize) {
					expecting = NOTHING;
					reply((byte) 16, (byte) 3, (byte) 1);
				} else if (packets % window == 0) {
					reply((byte) 17, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24));
				}
			}
		}
	}

	/**
	 * The band's side of the link: the shadow gatt calls this, the band takes each write and
	 * acknowledges it to the app later.
	 */
	private class BandSide extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			handler.post(() -> app.onDescriptorWrite(g, descriptor, status));
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			byte[] value = characteristic.getValue().clone();
			handler.post(() -> {
				receive(characteristic.getUuid(), value);
				app.onCharacteristicWrite(g, characteristic, status);
			});
		}
	}
}
