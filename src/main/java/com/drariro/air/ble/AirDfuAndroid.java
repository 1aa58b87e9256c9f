/*
 * Drives a firmware update over Bluetooth LE. initDfu reads a hex file into records, derives the
 * image size and a native checksum, finds the service and enables notifications on the 1531
 * characteristic. After startDfuPacket, the two callbacks advance a state machine held in the
 * static STATE_FW: dfuCharacteristicCtrl acts on a characteristic's UUID and the current state
 * without reading its value, and dfuCharacteristicData reads the bytes reported on 1531. Size and
 * checksum go to 1532 during the handshake, then data records follow in windows of eight, each
 * reopened by a reply starting with 17.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

public class AirDfuAndroid {
    /**
     * Codes passed as the first argument of onGetMessage; DFD_CHECK_SUCCESS also carries transfer
     * progress, with the percentage in the third argument.
     */
    public static final int DFD_CHECK_SUCCESS = 0;
    public static final int DFD_ERROR = 5;
    public static final int DFD_HEX_CHECK_ERROR = 4;
    public static final int DFD_HEX_NOT_FOUND = 2;
    public static final int DFD_IN_PROGRESS = 6;
    private static final int DFD_START_ORDER = 4;
    public static final int DFD_WAIT_NOTIFY = 3;
    /**
     * Current protocol step. It is static, so every instance shares it, and a new instance
     * continues from the last value until prepareDfuPacket resets it.
     */
    private static int STATE_FW = 0;
    private static final int STATE_FW_RECEIVE_FW = 2;
    private static final int STATE_FW_RECEIVE_FW_2 = 22;
    private static final int STATE_FW_RECEIVE_FW_3 = 23;
    private static final int STATE_FW_RECEIVE_INIT = 1;
    private static final int STATE_FW_START = 0;
    private static final int STATE_FW_VALIDATE = 3;
    private static final int STATE_FW_VALIDATE_2 = 32;
    private BluetoothGattService dfuService;
    private int dfuReady = 1;
    /**
     * Low 16 bits of checksumII, little-endian, written to 1532 in STATE_FW_RECEIVE_INIT.
     */
    protected byte[] checker = new byte[2];
    /**
     * Total data byte count as four little-endian bytes, written to 1532 in STATE_FW_START.
     */
    protected byte[] imageSize = new byte[4];
    private int passLen = 0;
    private int datalen = 0;
    /**
     * Records in file order, each decoded from hex after its first character is dropped.
     */
    private ArrayList<byte[]> buffer = new ArrayList();
    /**
     * Position of the next record to scan while sending; records whose type is not 0 are stepped
     * over.
     */
    private int index = 0;
    /**
     * Data bytes passed to writeCharacteristic so far; divided by datalen to get the percentage.
     */
    private int bytesSent = 0;
    /**
     * Records per window: the one sent on entering STATE_FW_RECEIVE_FW_3, plus windowCredit more,
     * where windowCredit is set to windowSize - 1.
     */
    int windowSize = 8;
    int windowCredit = 0;
    private UUID FW_CHARA_1531;
    private UUID FW_CHARA_1532;
    private UUID FW_SER_1530;
    private DfuProgress dfuProgress;
    private Context context;

    static {
        // Loads the native library behind checkAirI and checkAirII when the class is initialized;
        // if the library is missing, this throws UnsatisfiedLinkError.
        System.loadLibrary("parser-air");
    }

    /**
     * UUID.fromString throws IllegalArgumentException on a malformed string, so a bad UUID fails
     * here rather than during the update.
     */
    public AirDfuAndroid(Context context, DfuProgress dfuProgress, String FW_1530, String FW_CHARA_1532, String FW_CHARA_1531, Parser parser) {
        this.FW_CHARA_1531 = UUID.fromString(FW_CHARA_1531);
        this.FW_CHARA_1532 = UUID.fromString(FW_CHARA_1532);
        this.FW_SER_1530 = UUID.fromString(FW_1530);
        this.dfuProgress = dfuProgress;

        this.context = context;

    }

    /**
     * Decodes two hex characters per byte, e.g. "0A1B" gives {0x0A, 0x1B} and "FF" gives -1 after
     * the byte cast. Null, empty or odd-length input gives null, and a non-hex pair throws
     * NumberFormatException.
     */
    protected static byte[] strToBytes(String src) {
        byte[] arrRes;
        if (src != null && src.length() != 0 && src.length() % 2 == 0) {
            arrRes = new byte[src.length() / 2];
            StringBuffer sBuff = new StringBuffer(src);

            for (int i = 0; i < sBuff.length() - 1; i += 2) {
                String sTmp = src.substring(i, i + 2);
                arrRes[i / 2] = (byte) Integer.parseInt(sTmp, 16);
            }
        } else {
            arrRes = null;
        }

        return arrRes;
    }

    /**
     * fromAsset chooses between the app's assets and the file system. A missing file, a null gatt
     * or a missing service is reported through onGetMessage and returns without throwing; read
     * errors propagate to the caller.
     */
    public void initDfu(String path, BluetoothGatt gatt, boolean fromAsset) throws Exception {
        if (this.dfuReady == 0) {
            throw new ClassNotFoundException("AirDfuAndroid");
        } else {
            InputStream inputStream;
            if (fromAsset) {
                try {
                    inputStream = this.context.getResources().getAssets().open(path);
                } catch (Exception e) {
                    this.dfuProgress.onGetMessage(DFD_HEX_NOT_FOUND, "hex file not found", 0);
                    return;
                }
            } else {
                File file = new File(path);
                if (!file.exists()) {
                    this.dfuProgress.onGetMessage(DFD_HEX_NOT_FOUND, "hex file not found", 0);
                    return;
                }

                inputStream = new FileInputStream(file);
            }

            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                this.datalen = 0;
                // A second call starts over, so an update can be tried again.
                this.buffer.clear();
                this.index = 0;
                this.bytesSent = 0;

                while (true) {
                    String str = reader.readLine();
                    if (str == null) {
                        reader.close();
                        // Both checksums start at 0xFFFF and are folded over the data records in
                        // file order.
                        int checksumI = 0xFFFF;
                        int checksumII = 0xFFFF;

                        // Intel HEX records: byte 0 is the data length, byte 3 the record type (0 = data), data starts at byte 4
                        for (int i = 0; i < this.buffer.size(); ++i) {
                            byte[] line = this.buffer.get(i);
                            // Only type-0 records count toward the size, e.g. two data records of
                            // 16 bytes each give datalen 32.
                            if (line[3] == 0) {
                                this.datalen += this.buffer.get(i)[0];
                                checksumI = this.checkAirI(checksumI, line, 4, line[0]);
                                checksumII = this.checkAirII(checksumII, line, 4, line[0]);
                            }
                        }

                        // Little-endian order, e.g. datalen 0x00012345 gives {0x45, 0x23, 0x01,
                        // 0x00}.
                        this.imageSize[3] = (byte) (this.datalen >>> 24 & 255);
                        this.imageSize[2] = (byte) (this.datalen >>> 16 & 255);
                        this.imageSize[1] = (byte) (this.datalen >>> 8 & 255);
                        this.imageSize[0] = (byte) (this.datalen & 255);
                        // Only the low 16 bits of checksumII are kept, e.g. 0xABCD gives {0xCD, 0xAB}.
                        this.checker[1] = (byte) (checksumII >>> 8 & 255);
                        this.checker[0] = (byte) (checksumII & 255);
                        // The connection checks come after parsing, so the file is read in full
                        // even when the gatt cannot be used.
                        if (gatt == null) {
                            if (this.dfuProgress != null) {
                                this.dfuProgress.onGetMessage(DFD_ERROR, "gatt is null", 0);
                            }

                            return;
                        }

                        this.dfuService = gatt.getService(this.FW_SER_1530);
                        if (this.dfuService == null) {
                            if (this.dfuProgress != null) {
                                this.dfuProgress.onGetMessage(DFD_ERROR, "can not find service with " + this.FW_SER_1530, 0);
                            }

                            return;
                        }

                        if (this.dfuProgress != null) {
                            this.dfuProgress.onGetMessage(DFD_CHECK_SUCCESS, "hex file loaded", 0);
                        }

                        // Setup continues only once the service is known, because prepareDfuPacket
                        // and every later step read dfuService.
                        this.prepareDfuPacket(gatt);
                        return;
                    }

                    // A blank line, such as one at the end of the file, holds no record.
                    if (str.trim().length() == 0) {
                        continue;
                    }
                    // substring(1) drops the record's leading colon; the rest is decoded at two
                    // hex digits per byte.
                    this.buffer.add(strToBytes(str.substring(1, str.length())));
                }
            } else {
                this.dfuProgress.onGetMessage(DFD_HEX_NOT_FOUND, "hex file not found", 0);
            }
        }
    }

    /**
     * Reports DFD_ERROR if 1531 is missing; otherwise it enables notifications, resets the shared
     * state to STATE_FW_START and reports DFD_WAIT_NOTIFY. startDfuPacket acts only in that state.
     */
    private void prepareDfuPacket(BluetoothGatt gatt) {
        BluetoothGattCharacteristic notifyCharacteristic = this.dfuService.getCharacteristic(this.FW_CHARA_1531);
        if (notifyCharacteristic == null) {
            if (this.dfuProgress != null) {
                this.dfuProgress.onGetMessage(DFD_ERROR, "can not find characteristic with " + this.FW_CHARA_1531, 0);
            }

        } else {
            // setCharacteristicNotification enables delivery on this side only; the descriptor
            // write below asks the device to send them.
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptors().get(0);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }

            STATE_FW = STATE_FW_START;
            if (this.dfuProgress != null) {
                this.dfuProgress.onGetMessage(DFD_WAIT_NOTIFY, "wait notify", 0);
            }

        }
    }

    /**
     * Writes {1} to 1531 only in STATE_FW_START, so a call after the handshake has moved on is
     * ignored. dfuService must already have been set by initDfu.
     */
    public void startDfuPacket(BluetoothGatt gatt) {
        if (STATE_FW == STATE_FW_START) {
            BluetoothGattCharacteristic characteristic = this.dfuService.getCharacteristic(this.FW_CHARA_1531);
            characteristic.setValue(new byte[]{1});
            gatt.writeCharacteristic(characteristic);
            if (this.dfuProgress != null) {
                this.dfuProgress.onGetMessage(DFD_START_ORDER, "start check", 0);
            }
        }

    }

    /**
     * On 1531 it sends, step by step, the size, the checksum, {8, 8, 0} and then the first data
     * record. On 1532 in STATE_FW_RECEIVE_FW_3 it sends further records while windowCredit lasts.
     */
    public void dfuCharacteristicCtrl(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (this.FW_CHARA_1531.equals(characteristic.getUuid())) {
            switch (STATE_FW) {
                case STATE_FW_START:
                    // STATE_FW is not changed in this step; dfuCharacteristicData moves it on when
                    // the device replies.
                    BluetoothGattCharacteristic sizeCharacteristic = this.dfuService.getCharacteristic(this.FW_CHARA_1532);
                    sizeCharacteristic.setValue(this.imageSize);
                    gatt.writeCharacteristic(sizeCharacteristic);
                    if (this.dfuProgress != null) {
                        this.dfuProgress.onGetMessage(DFD_IN_PROGRESS, "check hex size", 0);
                    }
                    break;
                case STATE_FW_RECEIVE_INIT:
                    BluetoothGattCharacteristic checkerCharacteristic = this.dfuService.getCharacteristic(this.FW_CHARA_1532);
                    checkerCharacteristic.setValue(this.checker);
                    gatt.writeCharacteristic(checkerCharacteristic);
                    if (this.dfuProgress != null) {
                        this.dfuProgress.onGetMessage(DFD_IN_PROGRESS, "check hex value", 0);
                    }
                    break;
                case STATE_FW_RECEIVE_FW:
                    // The state changes before the write, so the next call on 1531 takes the
                    // branch that starts sending data.
                    STATE_FW = STATE_FW_RECEIVE_FW_2;
                    characteristic.setValue(new byte[]{8, 8, 0});
                    gatt.writeCharacteristic(characteristic);
                    break;
                case STATE_FW_RECEIVE_FW_2:
                    STATE_FW = STATE_FW_RECEIVE_FW_3;
                    BluetoothGattCharacteristic dataCharacteristic = this.dfuService.getCharacteristic(this.FW_CHARA_1532);
                    byte[] data = null;

                    // Steps past records that are not data until a type-0 record is found, leaving
                    // index just after it. If none remain, data stays null and nothing is written.
                    while (this.index < this.buffer.size()) {
                        byte[] record = this.buffer.get(this.index);
                        if (record[3] != 0) {
                            ++this.index;
                        } else {
                            ++this.index;
                            // The payload is the record's data bytes, e.g. a length byte of 16
                            // copies bytes 4 to 19.
                            data = new byte[record[0]];
                            this.bytesSent += data.length;
                            System.arraycopy(record, 4, data, 0, record[0]);
                            break;
                        }
                    }

                    if (data != null) {
                        dataCharacteristic.setValue(data);
                        gatt.writeCharacteristic(dataCharacteristic);
                    }
                    // One record of this window is out, so seven more may go on 1532 before a
                    // reply is needed.
                    this.windowCredit = this.windowSize - 1;
            }
        } else if (this.FW_CHARA_1532.equals(characteristic.getUuid())) {
            switch (STATE_FW) {
                case STATE_FW_RECEIVE_FW_3:
                    // At zero credit nothing is sent until dfuCharacteristicData sees a reply
                    // starting with 17 and refills it.
                    if (this.windowCredit > 0) {
                        BluetoothGattCharacteristic dataCharacteristic = this.dfuService.getCharacteristic(this.FW_CHARA_1532);
                        byte[] data = null;

                        while (this.index < this.buffer.size()) {
                            byte[] record = this.buffer.get(this.index);
                            if (record[3] != 0) {
                                ++this.index;
                            } else {
                                ++this.index;
                                data = new byte[record[0]];
                                this.bytesSent += data.length;
                                System.arraycopy(record, 4, data, 0, record[0]);
                                break;
                            }
                        }

                        if (data != null) {
                            dataCharacteristic.setValue(data);
                            gatt.writeCharacteristic(dataCharacteristic);
                        }

                        if (this.dfuProgress != null) {
                            // Float division gives the percentage, e.g. 512 of 2048 bytes gives
                            // 25; integer division would give 0 until the end.
                            this.dfuProgress.onGetMessage(DFD_CHECK_SUCCESS, "data trans", (int) ((float) this.bytesSent / this.datalen * 100.0F));
                        }

                        --this.windowCredit;
                    }
            }
        }

    }

    /**
     * Three-byte values that match the validate or error patterns are handled first, in any state.
     * Otherwise the current state decides whether the reply moves the exchange on.
     */
    public void dfuCharacteristicData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (this.FW_CHARA_1531.equals(characteristic.getUuid())) {
            byte[] data = characteristic.getValue();
            if (data.length == 3) {
                // {16, 3, 1} moves to STATE_FW_VALIDATE and writes {4}; {16, 4, 1} moves to
                // STATE_FW_VALIDATE_2 and writes {5}; {16, 4, 5} only reports DFD_HEX_CHECK_ERROR.
                if (data[0] == 16 && data[1] == 3 && data[2] == 1) {
                    STATE_FW = STATE_FW_VALIDATE;
                    characteristic.setValue(new byte[]{4});
                    gatt.writeCharacteristic(characteristic);
                    return;
                }

                if (data[0] == 16 && data[1] == 4 && data[2] == 1) {
                    STATE_FW = STATE_FW_VALIDATE_2;
                    characteristic.setValue(new byte[]{5});
                    gatt.writeCharacteristic(characteristic);
                    if (this.dfuProgress != null) {
                        this.dfuProgress.onGetMessage(DFD_CHECK_SUCCESS, "data trans over", (int) ((float) this.bytesSent / this.datalen * 100.0F));
                    }

                    return;
                }

                if (data[0] == 16 && data[1] == 4 && data[2] == 5) {
                    if (this.dfuProgress != null) {
                        this.dfuProgress.onGetMessage(DFD_HEX_CHECK_ERROR, "check hex file failed", 0);
                    }

                    return;
                }
            }

            switch (STATE_FW) {
                case STATE_FW_START:
                    // {16, 1, 1} moves to STATE_FW_RECEIVE_INIT and writes {2}, and the matching
                    // {16, 2, 1} below moves to STATE_FW_RECEIVE_FW and writes {3}.
                    if (data[0] == 16 && data[1] == 1 && data[2] == 1) {
                        STATE_FW = STATE_FW_RECEIVE_INIT;
                        characteristic.setValue(new byte[]{2});
                        gatt.writeCharacteristic(characteristic);
                    }
                    break;
                case STATE_FW_RECEIVE_INIT:
                    if (data[0] == 16 && data[1] == 2 && data[2] == 1) {
                        STATE_FW = STATE_FW_RECEIVE_FW;
                        characteristic.setValue(new byte[]{3});
                        gatt.writeCharacteristic(characteristic);
                    }
                    break;
                case STATE_FW_RECEIVE_FW_3:
                    // A value starting with 17 opens a new window: one record goes out now, and
                    // windowCredit is reset so that seven more follow through
                    // dfuCharacteristicCtrl.
                    if (data[0] == 17) {
                        BluetoothGattCharacteristic dataCharacteristic = this.dfuService.getCharacteristic(this.FW_CHARA_1532);
                        byte[] payload = null;

                        while (this.index < this.buffer.size()) {
                            byte[] record = this.buffer.get(this.index);
                            if (record[3] != 0) {
                                ++this.index;
                            } else {
                                ++this.index;
                                payload = new byte[record[0]];
                                this.bytesSent += payload.length;
                                System.arraycopy(record, 4, payload, 0, record[0]);
                                break;
                            }
                        }

                        if (payload != null) {
                            dataCharacteristic.setValue(payload);
                            gatt.writeCharacteristic(dataCharacteristic);
                        }

                        if (this.dfuProgress != null) {
                            this.dfuProgress.onGetMessage(DFD_CHECK_SUCCESS, "data trans", (int) ((float) this.bytesSent / this.datalen * 100.0F));
                        }

                        this.windowCredit = this.windowSize - 1;
                    }
            }
        }

    }

    // Checksums over a record's data, computed by the native parser-air library
    private native int checkAirI(int checksum, byte[] record, int offset, int length);

    /**
     * Takes the same arguments as checkAirI: the running checksum, the record, data offset 4 and
     * the data length. Only this result is sent to the device, as checker.
     */
    private native int checkAirII(int checksum, byte[] record, int offset, int length);
}
