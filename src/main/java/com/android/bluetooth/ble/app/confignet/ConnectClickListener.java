package com.android.bluetooth.ble.app.confignet;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.bluetooth.ble.DeviceUtils2;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class ConnectClickListener implements View.OnClickListener {
    final ConfigNetController controller;

    ConnectClickListener(ConfigNetController thisC) {
        this.controller = thisC;
    }

    @Override
    public void onClick(View view) {
        try {
            StringBuilder temp = new StringBuilder();
            // Example: AA:BB:CC:DD:EE:FF gives suffix EEFF and deviceString AABBCCDDEEFF.
            String name = ConfigNetController.getDeviceAddress(controller);
            String[] array = name.split(":");
            int length = array.length;
            String suffix = array[length - 2] + array[length - 1];
            for (String temp1: array) {
                temp.append(temp1);
            }
            String deviceString = temp.toString();
            MiuiConfigNetDownloadManager manager = new MiuiConfigNetDownloadManager(controller.activity);
            // The asset is a JSON array of objects, each with a package field and a bind object
            // keyed by region, cn or global.
            String dataStr = manager.getAssertByName("ConfigNetDeviceInfo.json");
            JSONArray infoArray = new JSONArray(dataStr);
            String bindUrl = "";
            for (int i = 0; i < infoArray.length(); i++) {
                JSONObject object = (JSONObject) infoArray.get(i);
                String networkPackage = object.optString("package");
                // Outside CN the loop only looks for the health-package entry, and only when the
                // controller's package is the wearable one; it takes that entry's global host and
                // stops. The continue skips the cn lookup below, so for any other package bindUrl
                // stays empty.
                if (!DeviceUtils2.getRegion().equalsIgnoreCase("CN")) {
                    objectLoop:
                    {
                        if (ConfigNetController.getPackageName(controller).equals("com.xiaomi.wearable")) {
                            if (networkPackage.equals("com.mi.health")) {
                                JSONObject j1 = object.optJSONObject(ConfigNetController.getBindAction());
                                bindUrl = j1.optString("global");
                                break objectLoop;
                            }
                        }
                        continue;
                    }
                    break;
                }
                // In CN the first entry whose package equals the controller's package supplies the
                // cn host.
                if (!TextUtils.isEmpty(networkPackage) && networkPackage.equals(ConfigNetController.getPackageName(controller))) {
                    JSONObject j2 = object.optJSONObject(ConfigNetController.getBindAction());
                    bindUrl = j2.optString("cn");
                    break;
                }
            }
            // Example: name Band with suffix EEFF encodes to Band+EEFF.
            String temp2 = ConfigNetController.getDeviceName(controller) + ' ' + suffix;
            String temp3 = URLEncoder.encode(temp2);
            String urlName = "https://" + bindUrl + "?redir=" + ConfigNetController.getProductId(controller) + "&name=" + temp3 + "&mac=" + deviceString;
            ConfigNetController.setConnectUrl(controller, urlName);
            Log.d("MiuiConfigNetController", "setupapp connecturl: " + ConfigNetController.getConnectUrl(controller));
            // The URL is stored first because isAppInstalled parses the controller's connectUrl.
            if (controller.isAppInstalled()) {
                Intent intent = new Intent();
                if ("com.mi.health".equals(ConfigNetController.getPackageName(controller)) || "com.xiaomi.wearable".equals(ConfigNetController.getPackageName(controller))) {
                    Log.d("MiuiConfigNetController", "connection url: " + ConfigNetController.getConnectUrl(controller));
                    intent = Intent.parseUri(ConfigNetController.getConnectUrl(controller), 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setPackage(ConfigNetController.getPackageName(controller));
                }
                controller.activity.startActivity(intent);
                String temp5 = String.valueOf(new Date().getTime());
                // Records "address,millis" in the shared delay setting, then closes through
                // closeDialog so the dismissal is not counted.
                Settings.Global.putString(controller.activity.getContentResolver(), "miui_config_nearby_delay_device", ConfigNetController.getDeviceAddress(controller) + ',' + temp5);
                ConfigNetController.closeDialog(controller);
            } else {
                controller.showRetryView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
