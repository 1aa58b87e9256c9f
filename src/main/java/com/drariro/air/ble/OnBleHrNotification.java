/*
 * No-op heart-rate callbacks; Parser calls them only on listeners of this type.
 */
package com.drariro.air.ble;

import java.util.ArrayList;

public abstract class OnBleHrNotification implements OnBleNotification {
    public void receiveHeartRate(int rate) {}

    // datas is a Collection Of HeartRate
    public void onReadHeartRateDatas(ArrayList datas) {}
}
