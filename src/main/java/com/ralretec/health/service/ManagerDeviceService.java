/*
 * Starts, stops and checks background services through a Context held in a static field that the
 * constructor sets, so an instance must be created before any static method is called.
 * startService looks for DeviceService among the running services by class name, stops it if
 * found, then starts it again by explicit class.
 */
package com.ralretec.health.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 开启和关闭服务
 */
public class ManagerDeviceService {

    private String TAG = getClass().getSimpleName();
    /**
     * Shared by all static methods; each new instance replaces it.
     */
    private static Context context;

    public ManagerDeviceService(Context context) {
        this.context = context;
    }

    public static void startService() {
        // Asks for up to 300 running services, so an already running DeviceService is always
        // stopped before the new start.
        boolean isRunning = ServiceIsStart(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(300), "com.ralretec.health.service.DeviceService");

        if (isRunning) {
            stopService();
        }
        Intent intent = new Intent();
        intent.setAction("com.ralretec.health.service.DeviceService");  //根据action找到 聆听的
        intent.setPackage(context.getPackageName());
        intent.setClass(context, DeviceService.class);
        context.startService(intent);

    }

    private static boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> serviceList, String serviceName) {
        for (int i = 0; i < serviceList.size(); i++) {
            // Compares the fully qualified class name exactly.
            if (serviceName.equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static void stopService() {
        // The intent is built by DeviceService; action and package are set on it before stopping.
        Intent intent = DeviceService.getIntent();
        intent.setAction("com.ralretec.health.service.DeviceService");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    public static boolean isWorked() {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the first 30 running services, and looks for AirBLEService rather than
        // DeviceService.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals("com.ralretec.health.service.AirBLEService")) {
                return true;
            }
        }
        return false;
    }


}
