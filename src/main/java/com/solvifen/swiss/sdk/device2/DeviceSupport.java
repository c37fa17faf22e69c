/*
 * Holds process-wide support rules keyed on the connected device's name. The singleton stores the
 * name that DeviceSession's handleConnected sets. Static tables, built once at class load, list
 * which names each restricted status id allows and which names may receive a firmware update.
 * DeviceSession checks these before each status report and before starting a transfer.
 */
package com.solvifen.swiss.sdk.device2;

import com.solvifen.swiss.util.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSupport {

    private static DeviceSupport instance = new DeviceSupport();
    private DeviceSupport() {}

    public static DeviceSupport getInstance() {
        return instance;
    }

    private String deviceName = "";
    /**
     * Status ids with an entry are limited to the names in their list. Ids without an entry are
     * not limited.
     */
    private static Map<Integer,List<String>> modelSupportMap = new HashMap<>(4);
    private static List<String> dfuSupportedDevices = new ArrayList<>(4);

    static  {
        // 支持的固件升级名称
        dfuSupportedDevices.addAll(Arrays.asList("SmartMike+", "AudioWow", "Acme SOLO", "星河K歌"));

        // 各ID支持的设备名称
        List<String> list0x10 = Arrays.asList("Acme SMIC", "Acme SOLO", "星河K歌", "远航美音W800K", "Voyager Karaoke W800K","AudioWow");
        modelSupportMap.put(0x10, list0x10);

        List<String> list0x64 = Arrays.asList("Acme SOLO", "星河K歌", "远航美音W800K", "Voyager Karaoke W800K","AudioWow");
        modelSupportMap.put(0x64, list0x64);

        List<String> list0x65 = Arrays.asList("Acme SOLO", "星河K歌", "远航美音W800K", "Voyager Karaoke W800K","AudioWow");
        modelSupportMap.put(0x65, list0x65);

        List<String> list0x1A = Arrays.asList("Acme SOLO", "星河K歌", "远航美音W800K", "Voyager Karaoke W800K","AudioWow");
        modelSupportMap.put(0x1A, list0x1A);
    }

    protected boolean isModelUnsupported(int model){
        if ((modelSupportMap != null && !modelSupportMap.isEmpty())){
            // Matching uses List.contains, which compares whole strings for equality. A name that
            // differs in case or carries extra text is refused for a listed id, unlike the
            // substring test in isAlayaDevice.
            if (modelSupportMap.containsKey(model) &&  !modelSupportMap.get(model).contains(deviceName)){
                SdkLog.info("the device does not support !");
                return  true;
            }
        }
        return false;
    }

    public void setDeviceName(String name){
        this.deviceName = name;
    }

    protected boolean isDfuUnsupported() {
        boolean is = false;
        if ((dfuSupportedDevices != null && !dfuSupportedDevices.isEmpty())){
            // Also whole-name equality. A true result here means the update must be refused.
            if (dfuSupportedDevices.contains(deviceName) ==false){
                is = true;
                SdkLog.info("the device does not support DfuUpgrade !");
            }
        }
        return is;
    }

}
