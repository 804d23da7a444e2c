/*
 * Classifies a key event as scanner input when it has no source device, when its device's product
 * id is in a fixed list, or when its device name is anything other than "Virtual". The Window,
 * Fragment, Activity and Dialog overloads look up a window, but the result depends only on the
 * event.
 */
package com.ke51.selservice.utlis;

import android.app.Activity;
import android.app.Dialog;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

public class DevicesUtil {

    /**
     * Product ids that always count as scanners, whatever the device is named.
     */
    private static List<Integer> mListScanGunPid = Arrays.asList(3847,//芯烨
            65, // 扫描枪 华为beehiveC1
            32771, //M-100S  id=32771

            23207, //蓝牙扫码枪 HAXY BW-600zBTSC
            8833, // (昱坚iScan Q500 pro) 蓝牙扫码枪和工控机捆绑的键盘  ((原扫描枪昱坚)) 接1
            3075, // ID=0x0c03
            30264, //讯呈
            5831 // 自助收银机斑马扫码枪
            );
    //白名单扫码枪
    public static boolean inWhiteList(InputDevice device){
        return mListScanGunPid.contains(device.getProductId());
    }
    //肯定是扫码
    public static boolean isScanGun(KeyEvent event){
        InputDevice device = event.getDevice();
        if(device==null){
            // An event with no device attached is treated as scanner input.
            return true;
        }
        if(inWhiteList(device)){
            return true;
        }
        return !device.getName().equals("Virtual"); //内置设备过滤掉
    }

    public static boolean isScanGun(Window w, KeyEvent event){
        return isScanGun(event);
    }

    public static boolean isScanGun(Fragment f, KeyEvent event){
        // A fragment without an activity passes a null window; the window is never read.
        Window w = f.getActivity()!=null ? f.getActivity().getWindow() : null;
        return isScanGun(w, event);
    }

    public static boolean isScanGun(Activity activity, KeyEvent event){
        Window w = activity.getWindow();
        return isScanGun(w, event);
    }

    public static boolean isScanGun (Dialog dialog, KeyEvent event){
        Window w = dialog.getWindow();
        return isScanGun(w, event);
    }
}
