/*
 * Implements a settings screen whose offline-chat checkbox turns device discovery on and off
 * through a separately bound virtual-call service, and lists nearby devices whose phone numbers
 * match local contacts. onCreatePreferences inflates the screen and hooks the checkbox, then
 * onCreate adds the device category, requests permissions, checks the saved on-state against
 * Bluetooth, a global restriction setting and account presence, binds the service if the feature
 * stays on, registers a broadcast receiver and starts a handler thread. Device reports flow
 * through updateBleDevice into deviceList and then updateScanDeviceListView, which adds one
 * HyperCallPreference per address. Teardown must stop advertising, stop the scan and unregister
 * the listener before unbinding, because each of those calls needs virtualCallService to be
 * non-null.
 */
package com.android.bluetooth.ble.app.call;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.android.bluetooth.ble.app.VirtualCallController;

import contact.BleCallDevice;
import contact.ContactUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.PreferenceFragment;

public class HyperCallPreferenceFragment extends PreferenceFragment {
    /**
     * Bound service handle; every unbind path in this class sets it back to null, and calls that
     * reach it first check for null.
     */
    public VirtualCallController virtualCallService;
    public CheckBoxPreference offlineChatPreference;
    public Toast toast;

    private DeviceFoundCallback deviceFoundListener;
    private AlertDialog confirmDialog;
    private AlertDialog agreementDialog;
    private HyperCallPreferenceCategory deviceCategory;
    private Activity activity;
    private Context context;
    /**
     * Raw list holding only BleCallDevice entries, one per BLE address; it is created in onCreate,
     * so methods that clear it must not run before then.
     */
    private LinkedList deviceList;
    /**
     * Own SIM numbers; updatePhoneNumbers resets both to "" before each read, so the second stays
     * "" when only one subscription is active.
     */
    private String phoneNum1;
    private String phoneNum2;
    private BluetoothAdapter bluetoothAdapter;
    private HyperCallReceiver stateReceiver;
    private Handler handler;
    /**
     * Starts at 2 and is only read and written through the static accessors below.
     */
    private int pendingState;
    /**
     * Starts at 3 and is reset to 3 each time the agreement dialog is shown after Bluetooth is
     * turned on.
     */
    private int pendingStateLimit;
    private boolean simReady;
    /**
     * Set true in onCreate whenever the checkbox was checked at creation, even if the feature is
     * then switched off; onActivityResult uses it to choose between binding and showing the
     * agreement.
     */
    private boolean needBindService;
    private boolean offlineChatEnabled;
    private boolean bluetoothOn;
    private HandlerThread handlerThread;
    private ServiceConnection serviceConnection;

    public HyperCallPreferenceFragment() {
        pendingState = 2;
        pendingStateLimit = 3;
        simReady = false;
        needBindService = false;
        offlineChatEnabled = false;
        bluetoothOn = false;
        // The connection object exists for the fragment's whole life, so bind and unbind always
        // pass the same instance.
        serviceConnection = new HyperCallServiceConnection(this);
    }

    private void bindVirtualCallService() {
        try {
            // Binding needs the host activity; before onCreate assigns it, nothing is bound and
            // nothing is logged.
            if (activity != null) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.xiaomi.bluetooth",
                    "com.android.bluetooth.ble.app.virtualCall.MiuiVirtualCallService"));
                // BIND_AUTO_CREATE starts the service if it is not running; the handle arrives
                // later through the connection callback, not here.
                activity.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
                Log.d("HyperCallPreferenceFragment", "bind service!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HyperCallPreferenceFragment", "bindService - bindService failed");
        }
    }

    /**
     * Reads the numbers of the first two active subscriptions and decides whether the SIM is
     * ready: an empty or missing first number switches the feature off, saves that state and
     * unbinds the service.
     */
    private void updatePhoneNumbers() {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
        phoneNum1 = "";
        phoneNum2 = "";
        // Each index is read only when the list is long enough, so one active SIM fills phoneNum1
        // only, and a null list leaves both numbers empty.
        if (subscriptionInfos != null && subscriptionInfos.size() >= 1) {
            phoneNum1 = subscriptionInfos.get(0).getNumber();
            Log.d("HyperCallPreferenceFragment", "get phoneNum1 length:" + (phoneNum1 == null ? 0 : phoneNum1.length()));
        }
        if (subscriptionInfos != null && subscriptionInfos.size() >= 2) {
            phoneNum2 = subscriptionInfos.get(1).getNumber();
            Log.d("HyperCallPreferenceFragment", "get phoneNum2 length:" + (phoneNum2 == null ? 0 : phoneNum2.length()));
        }

        if (phoneNum1 == null || phoneNum1.isEmpty()) {
            Log.d("HyperCallPreferenceFragment", "本机SIM卡未准备好...");
            simReady = false;
            // Unchecks the box and saves the off state together so the UI and the stored global
            // setting agree.
            offlineChatPreference.setChecked(false);
            saveGlobalSetting("offline_chat", false);
            if (virtualCallService != null && serviceConnection != null &&
                    activity != null) {
                activity.unbindService(serviceConnection);
                virtualCallService = null;
            }
            Log.i("HyperCallPreferenceFragment", "sim卡准备中，请耐心等待...");
        } else {
            simReady = true;
        }
    }

    /**
     * Returns true only when the account manager reports at least one account of the type it
     * queries; zero accounts or a null manager both give false.
     */
    private boolean hasLoggedInAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
            Log.d("HyperCallPreferenceFragment", "accounts.length:" + accounts.length);
            if (accounts.length > 0) {
                return true;
            } else {
                Log.i("HyperCallPreferenceFragment", "accountManager is null");
            }
        }
        return false;
    }

    /**
     * Turns the feature off: advertising, scanning and the listener are stopped while the service
     * handle is still valid, then the service is unbound and the visible and stored device lists
     * are emptied.
     */
    private void closeOfflineChat() {
        if (virtualCallService != null && serviceConnection != null) {
            stopAdv();
            stopScan();
            unregisterListener();

            // Unbinding comes after stopAdv, stopScan and unregisterListener, because each of them
            // does nothing once virtualCallService is null.
            if (activity != null) {
                activity.unbindService(serviceConnection);
                virtualCallService = null;
            }
        }

        if (deviceCategory != null) {
            deviceCategory.removeAll();
        }
        // Runs whether or not a service was bound, so the shown list and the backing list are
        // always emptied together.
        deviceList.clear();
        Log.d("HyperCallPreferenceFragment", "关闭无网通话...");
    }

    private void showConfirmDialog() {
        // Only the positive button is set, so dismissing the dialog by cancel or outside tap goes
        // through the dismiss listener alone.
        DialogInterface.OnClickListener confirmListener = new OfflineChatCancelListener(this);
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.hyper_disconnect_confirm_title);
        builder.setMessage(getString(R.string.hyper_disconnect_confirm_message));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.hyper_ok, confirmListener);
        confirmDialog = builder.create();
        DialogInterface.OnDismissListener dismissListener = new OfflineChatDismissListener(this);
        confirmDialog.setOnDismissListener(dismissListener);
        confirmDialog.show();
    }

    /**
     * Builds the agreement dialog from an HTML string resource, reroutes its links, and wires
     * agree, cancel, show and dismiss to their own listener objects.
     */
    private void showAgreementDialog() {
        DialogInterface.OnClickListener positiveListener = new UserAgreeListener(this);
        DialogInterface.OnClickListener negativeListener = new UserDisagreeListener(this);
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.hyper_mediate_agreement_title);
        String agreement_text = getString(R.string.hyper_mediate_agreement_message);
        // Html.fromHtml turns anchor tags into URLSpan objects, which the loop below finds over
        // the whole message.
        SpannableString message = new SpannableString(Html.fromHtml(agreement_text));
        int originalSpanLen = message.length();
        URLSpan[] spans = message.getSpans(0, originalSpanLen, URLSpan.class);
        URLSpan[] arrayOfUrlSpan1;
        int i = (arrayOfUrlSpan1 = spans).length;
        for (int b = 0; b < i; b++) {
            URLSpan span = arrayOfUrlSpan1[b];
            int start = message.getSpanStart(span);
            int end = message.getSpanEnd(span);
            // Each link keeps its text range but gets a UrlClickableSpan built with this fragment
            // and the activity, so a tap goes to that span instead of the default URL handler.
            message.removeSpan(span);
            message.setSpan(new UrlClickableSpan(this, span, activity), start, end, 33);
        }
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.hyper_mediate_i_agree, positiveListener);
        builder.setNegativeButton(android.R.string.cancel, negativeListener);
        agreementDialog = builder.create();
        DialogInterface.OnShowListener showListener = new MessageViewShowListener(this);
        agreementDialog.setOnShowListener(showListener);
        DialogInterface.OnDismissListener dismissListener = new DisagreeDismissListener(this);
        agreementDialog.setOnDismissListener(dismissListener);
        agreementDialog.show();
    }

    /**
     * Linear search by exact BLE address; returns the first match, or null when the list is empty
     * or has no match.
     */
    private BleCallDevice findDeviceByBleAddr(String addr) {
        Log.d("HyperCallPreferenceFragment", "findDevByBleAddr");
        BleCallDevice foundDevice = null;
        for (BleCallDevice dev : (List<BleCallDevice>)deviceList) {
            if (dev.bleAddr.equals(addr)) {
                foundDevice = dev;
                return foundDevice;
            }
        }
        return foundDevice;
    }

    /**
     * Looks up a contact name by trying up to three spellings of the number, because stored
     * contacts may hold spaces. Example: "+8613812345678" is first tried as "13812345678", then as
     * "138 1234 5678", then as "1381 2345 678". Returns null for an empty or null number or when
     * no spelling matches.
     */
    private String getContactName(String number) {
        Log.d("HyperCallPreferenceFragment", "getContactNameByPhoneNumber");
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // 去除列在前面的+86再去查找
        if (number.startsWith("+86")) {
            // Only the leading "+86" prefix is stripped; any other country prefix is passed
            // through unchanged.
            number = number.substring(3);
        }
        String name = ContactUtil.getContactNameByPhoneNumber(context,
                number);
        // 再查找一次, 按 3-4-4 的格式加入空格
        if (null == name && number.length() >= 7) {
            String spacedNumber = number.substring(0, 3) + " " + number.substring(3, 7) + " "
                    + number.substring(7);
            name = ContactUtil.getContactNameByPhoneNumber(context,
                    spacedNumber);
        }
        // 最后再查找一次, 每四位数字后加入空格
        if (null == name) {
            // Inserts a space after every run of four digits and trims the trailing one, e.g.
            // "12345" becomes "1234 5".
            String spacedNumber = number.replaceAll("(\\d{4})", "$1 ").trim();
            name = ContactUtil.getContactNameByPhoneNumber(context,
                    spacedNumber);
        }
        return name;
    }

    /**
     * Stores the flag both as a global setting (1 or 0) and as a system property ("1" or "0");
     * onCreate later reads that property with default -1 to tell whether the flag was ever saved.
     */
    private void saveGlobalSetting(String key, boolean enabled) {
        try {
            // Uses the host activity's resolver, so this must run after onCreate has set activity;
            // any failure is logged and swallowed.
            Settings.Global.putInt(activity.getContentResolver(), key, enabled ? 1 : 0);
            SystemProperties.set("log.tag.VIRTUALCALL_ENABLE", enabled ? "1" : "0");
            Log.d("HyperCallPreferenceFragment", "set sys prop success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HyperCallPreferenceFragment", "saveGlobalSetting failed");
        }
    }

    /**
     * Keeps at most one pending message per type: a queued message of the same type is dropped
     * before the new one is posted, so calling again restarts the delay.
     */
    private void sendDelayedMessage(int type, int arg, long delay) {
        Log.d("HyperCallPreferenceFragment", "sendMessageDelay");
        if (handler != null) {
            if (handler.hasMessages(type)) {
                handler.removeMessages(type);
                Log.d("HyperCallPreferenceFragment", "removeMessages");
            }
            // The int argument travels in arg1, arg2 is always 0 and no object is attached.
            Message msg = handler.obtainMessage(type, arg, 0, null);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Passes the UTF-8 bytes of both SIM numbers to verifyKeyPair; phoneNum2 is "" when there is
     * only one SIM, so the second array can be empty.
     */
    private void startAdv() {
        Log.d("HyperCallPreferenceFragment", "startAdv");
        try {
            if (virtualCallService == null) {
                Log.d("HyperCallPreferenceFragment", "service is null!");
            } else {
                virtualCallService.verifyKeyPair(phoneNum1.getBytes(StandardCharsets.UTF_8),
                        phoneNum2.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HyperCallPreferenceFragment", "startAdv failed");
        }
    }

    /**
     * Calls isPaired on the bound service and ignores its result; any failure is logged and
     * swallowed.
     */
    private void stopAdv() {
        Log.d("HyperCallPreferenceFragment", "stopAdv");
        try {
            if (virtualCallService == null) {
                Log.d("HyperCallPreferenceFragment", "service is null!");
            } else {
                virtualCallService.isPaired();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HyperCallPreferenceFragment", "stopAdv failed");
        }
    }

    /**
     * Unregisters the device-found listener only when both it and the service exist, then clears
     * the field so a repeat call does nothing.
     */
    private void unregisterListener() {
        Log.d("HyperCallPreferenceFragment", "unregisterListener");
        try {
                if (virtualCallService == null || deviceFoundListener == null) {
                    Log.d("HyperCallPreferenceFragment", "service is null or mVirtualCallDeviceFoundListener is null!");
                } else {
                    virtualCallService.unregisterListener(deviceFoundListener);
                    deviceFoundListener = null;
                }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HyperCallPreferenceFragment", "unregisterListener failed!");
        }
    }

    /**
     * Adds a device seen for the first time; for a known address it merges the new report into the
     * stored entry, whose update call reports whether anything changed. The list view is refreshed
     * only when something was added or changed.
     */
    private void updateBleDevice(BleCallDevice info) {
        Log.d("HyperCallPreferenceFragment", "updateBleDeviceToList");
        boolean dataChanged = false;
        BleCallDevice dev = findDeviceByBleAddr(info.bleAddr);
        if (dev == null) {
            Log.d("HyperCallPreferenceFragment", "add BleDevice To List");
            deviceList.add(info);
            dataChanged = true;
        } else {
            Log.d("HyperCallPreferenceFragment", "updateBleDeviceToList  dataChanged = dev.update(device);");
            dataChanged = dev.update(info);
        }
        if (dataChanged) {
            // The view is built from the incoming report, not from the stored entry that was
            // merged.
            updateScanDeviceListView(info);
        }
    }

    /**
     * Shows a device only if the SIM is ready and at least one of its numbers matches a contact;
     * the entry's title is the contact name for number 1, or for number 2 when number 1 has no
     * match.
     */
    private void updateScanDeviceListView(BleCallDevice device) {
        Log.d("HyperCallPreferenceFragment", "updateScanBleDeviceListView");
        if (!simReady) {
            Log.d("HyperCallPreferenceFragment", "本机未读取到sim卡号码！");
            return;
        }
        if (deviceList != null) {
            Log.d("HyperCallPreferenceFragment", "mDeviceList size:" + deviceList.size());
        }

        // A device already shown is replaced by its new entry, not listed twice.
        Preference shown = deviceCategory.findPreference(device.getAddress());
        if (shown != null) {
            // Removing first means a device whose numbers no longer match any contact disappears
            // from the list rather than keeping an old entry.
            deviceCategory.removePreference(shown);
        }
        String phone1Name = getContactName(device.getPhoneNumber1());
        String phone2Name = getContactName(device.getPhoneNumber2());
        if (TextUtils.isEmpty(phone1Name)) {
            Log.i("HyperCallPreferenceFragment", "设备手机号码1不在联系人列表中，不展示！" + ContactUtil.maskPhoneNumber(device.getPhoneNumber1()));
            if (TextUtils.isEmpty(phone2Name)) {
                Log.i("HyperCallPreferenceFragment", "设备手机号码2不在联系人列表中，不展示！" + ContactUtil.maskPhoneNumber(device.getPhoneNumber2()));
                return;
            }
            // Example: number 1 has no contact but number 2 matches a saved contact, so that
            // contact's name becomes the title while both numbers are still passed to the
            // preference.
            phone1Name = phone2Name;
        }

        HyperCallPreference preference = new HyperCallPreference(this, getPreferenceManager().b(),
                phone1Name,
                device.getPhoneNumber1(),
                device.getPhoneNumber2(),
                device.getAddress());
        // The key is the device address, which is what the lookup above uses to find an existing
        // entry for the same device.
        preference.setKey(device.getAddress());
        deviceCategory.addPreference(preference);
    }

    /**
     * Empties both lists, asks the service to begin discovery, starts the category animation and
     * posts message type 1 with a 30-second delay.
     */
    public void startScan() {
        Log.d("HyperCallPreferenceFragment", "startScan");
        deviceList.clear();

        if (deviceCategory != null) {
            deviceCategory.removeAll();
        }
        try {
            if (virtualCallService == null) {
                Log.d("HyperCallPreferenceFragment", "service is null!");
                // With no service the method returns before the animation and the timer, so no
                // delayed message is posted.
                return;
            } else {
                virtualCallService.isSupported(1);
                virtualCallService.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HyperCallPreferenceFragment", "start scan failed!");
        }

        deviceCategory.startAnimation();
        // 30 * 1000 = 30000 ms; because sendDelayedMessage drops a queued type 1 first, a new scan
        // restarts the full 30 seconds.
        sendDelayedMessage(1, 0, 30 * 1000);
    }

    /**
     * Calls isEnabled on the service, then stops the category animation; with no service it
     * returns early and the animation is left running.
     */
    public void stopScan() {
        Log.d("HyperCallPreferenceFragment", "stopScan");
        try {
            if (virtualCallService == null) {
                Log.d("HyperCallPreferenceFragment", "service is null!");
                return;
            } else {
                virtualCallService.isEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("HyperCallPreferenceFragment", "stop scan failed!");
        }

        deviceCategory.stopAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("HyperCallPreferenceFragment", "onActivityResult()");
        // Request code 2 is handled here, and -1 is Activity.RESULT_OK, meaning the user agreed to
        // turn Bluetooth on.
        if (requestCode == 2) {
            if (resultCode == -1) {
                Log.d("HyperCallPreferenceFragment", "蓝牙已打开");
                bluetoothOn = true;
                // If the feature was not already on at creation, the user must accept the
                // agreement first; otherwise the service is bound straight away.
                if (!needBindService) {
                    pendingStateLimit = 3;
                    showAgreementDialog();
                } else {
                    bindVirtualCallService();
                }
            } else {
                Log.d("HyperCallPreferenceFragment", "蓝牙未打开");
                bluetoothOn = false;
                // A refusal turns the feature off in both the stored setting and the checkbox.
                saveGlobalSetting("offline_chat", false);
                offlineChatPreference.setChecked(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HyperCallPreferenceFragment", "onCreate()+");
        setExtraHorizontalPaddingEnable(false);
        // This handler is replaced at the end of onCreate by one running on the worker thread;
        // nothing posts to it in between.
        handler = new Handler();

        activity = getActivity();
        // The application context outlives the fragment, and both the receiver registration and
        // contact lookups go through it.
        context = activity.getApplicationContext();

        deviceList = new LinkedList();
        toast = Toast.makeText(getContext(), R.string.hyper_establishing_error, Toast.LENGTH_LONG);

        deviceCategory = new HyperCallPreferenceCategory(this, context);
        deviceCategory.setSelectable(false);
        deviceCategory.setOrder(2);
        deviceCategory.setTitle(R.string.hyper_available_devices);

         // getPreferenceScreen must already hold the screen inflated in onCreatePreferences, and
         // offlineChatPreference must already be set there for the check below.
         getPreferenceScreen().addPreference(deviceCategory);
        String[] permission = {
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT,
        };
        requestPermissions(permission, 1);
        Log.d("HyperCallPreferenceFragment", "sys prop:" + SystemProperties.getInt("log.tag.VIRTUALCALL_ENABLE", -1));
        // A value of -1 means saveGlobalSetting has never written the property, so the feature is
        // forced off and that state is saved.
        if (SystemProperties.getInt("log.tag.VIRTUALCALL_ENABLE", -1) == -1) {
            offlineChatPreference.setChecked(false);
            saveGlobalSetting("offline_chat", false);
        }

        offlineChatPreference = (CheckBoxPreference)findPreference("OfflineChat");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        offlineChatEnabled = offlineChatPreference.isChecked();
        // Restriction flag read from global settings with default 0.
        int restrictState = Settings.Global.getInt(context.getContentResolver(),
            "bluetooth_restricte_state", 0);
        if (bluetoothAdapter.isEnabled()) {
            // bluetoothOn becomes true only when the adapter is on and the restriction value is 0;
            // with the adapter off it keeps its false default.
            bluetoothOn = (restrictState == 0);
            Log.d("HyperCallPreferenceFragment", "onCreate restrictState:" + restrictState);
            Log.d("HyperCallPreferenceFragment", "onCreate isBluetoothOn:" + bluetoothOn);
        }
        if (offlineChatEnabled) {
            // The condition reduces to adapter on and restriction value not 1, so a value such as
            // 2 leaves bluetoothOn false but still allows the service to be bound.
            if (bluetoothAdapter.isEnabled() && !(bluetoothAdapter.isEnabled() && restrictState == 1)) {
                if (hasLoggedInAccount(context)) {
                    if (virtualCallService == null) {
                        bindVirtualCallService();
                        Log.d("HyperCallPreferenceFragment", "onCreate myService is null");
                    }
                } else {
                    // Without a matching account the feature is switched off in the UI, the
                    // setting and the field, and any binding or device lists are torn down.
                    offlineChatPreference.setChecked(false);
                    saveGlobalSetting("offline_chat", false);
                    offlineChatEnabled = false;

                    closeOfflineChat();
                }
            } else {
                offlineChatPreference.setChecked(false);
                saveGlobalSetting("offline_chat", false);
                offlineChatEnabled = false;
            }
            needBindService = true;
        }

        stateReceiver = new HyperCallReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        filter.addAction("android.accounts.LOGIN_ACCOUNTS_PRE_CHANGED");
        filter.addAction("miui.intent.action.OFFLINE_CONNECTION_COMPLETE");
        try {
            // Registered on the application context, so onDestroy must unregister it on that same
            // context.
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("HyperCallPreferenceFragment", "registerReceiver mReceiver failed");
        }

        handlerThread = new HandlerThread("HyperCallThread");
        handlerThread.start();
        // Delayed messages from sendDelayedMessage, including the 30-second scan timer, now run on
        // the worker thread's looper.
        handler = new ScanStopHandler(this, handlerThread.getLooper());
        Log.d("HyperCallPreferenceFragment", "onCreate()-");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d("HyperCallPreferenceFragment", "onCreatePreferences()+");
        setPreferencesFromResource(R.xml.preferences_hyper_call, rootKey);

        offlineChatPreference = (CheckBoxPreference) findPreference("OfflineChat");
        Preference.OnPreferenceChangeListener listener = new OfflineChatPreferenceChangeListener(this);
        // Toggling the checkbox is handled by OfflineChatPreferenceChangeListener with this
        // fragment; this assignment runs before onCreate reads the field.
        offlineChatPreference.setOnPreferenceChangeListener(listener);

        Log.d("HyperCallPreferenceFragment", "onCreatePreferences()-");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("HyperCallPreferenceFragment", "onDestroy()+");
        // The scan is stopped only while the feature is checked; with the box unchecked no scan is
        // assumed to be running.
        if (offlineChatPreference.isChecked()) {
            stopScan();
        }
        // Must come before the unbind below, since unregisterListener does nothing once the
        // service handle is cleared.
        unregisterListener();
        try {
            if (agreementDialog != null) {
                agreementDialog.dismiss();
                agreementDialog = null;
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (context != null && stateReceiver != null) {
                context.unregisterReceiver(stateReceiver);
                stateReceiver = null;
            }
            // Each release checks its resource for null and then nulls it, so a resource that was
            // never created is skipped without error.
            if (activity != null && virtualCallService != null && serviceConnection != null) {
                activity.unbindService(serviceConnection);
                virtualCallService = null;
                Log.d("HyperCallPreferenceFragment", "unbindService");
            }
            if (deviceCategory != null) {
                deviceCategory.removeAll();
                Log.d("HyperCallPreferenceFragment", "mAvailableDevicesCategory removeAll()");
            }
            // Drops the pending 30-second scan message on the worker handler so it does not run
            // after the fragment is gone.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
                Log.d("HyperCallPreferenceFragment", "remove messages");
            }

            deviceList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("HyperCallPreferenceFragment", "onDestroy()-");
    }

    /**
     * Static accessors and forwarders expose the fragment's private fields and methods to any
     * caller holding a reference to it; each one reads, writes or forwards directly with no checks
     * of its own.
     */
    static Activity getHostActivity(HyperCallPreferenceFragment fragment) {
        return fragment.activity;
    }

    static Context getAppContext(HyperCallPreferenceFragment fragment) {
        return fragment.context;
    }

    static ServiceConnection getServiceConnection(HyperCallPreferenceFragment fragment) {
        return fragment.serviceConnection;
    }

    static HyperCallPreferenceCategory getDeviceCategory(HyperCallPreferenceFragment fragment) {
        return fragment.deviceCategory;
    }

    static LinkedList getDeviceList(HyperCallPreferenceFragment fragment) {
        return fragment.deviceList;
    }

    static BluetoothAdapter getBluetoothAdapter(HyperCallPreferenceFragment fragment) {
        return fragment.bluetoothAdapter;
    }

    static void setBluetoothAdapter(HyperCallPreferenceFragment fragment, BluetoothAdapter adapter) {
        fragment.bluetoothAdapter = adapter;
    }

    static DeviceFoundCallback getDeviceFoundListener(HyperCallPreferenceFragment fragment) {
        return fragment.deviceFoundListener;
    }

    static void setDeviceFoundListener(HyperCallPreferenceFragment fragment, DeviceFoundCallback listener) {
        fragment.deviceFoundListener = listener;
    }

    static int getPendingState(HyperCallPreferenceFragment fragment) {
        return fragment.pendingState;
    }

    static void setPendingState(HyperCallPreferenceFragment fragment, int state) {
        fragment.pendingState = state;
    }

    static int getPendingStateLimit(HyperCallPreferenceFragment fragment) {
        return fragment.pendingStateLimit;
    }

    static void setPendingStateLimit(HyperCallPreferenceFragment fragment, int limit) {
        fragment.pendingStateLimit = limit;
    }

    static boolean isSimReady(HyperCallPreferenceFragment fragment) {
        return fragment.simReady;
    }

    static boolean needsBindService(HyperCallPreferenceFragment fragment) {
        return fragment.needBindService;
    }

    static void setNeedBindService(HyperCallPreferenceFragment fragment, boolean need) {
        fragment.needBindService = need;
    }

    static boolean isOfflineChatEnabled(HyperCallPreferenceFragment fragment) {
        return fragment.offlineChatEnabled;
    }

    static void setOfflineChatEnabled(HyperCallPreferenceFragment fragment, boolean enabled) {
        fragment.offlineChatEnabled = enabled;
    }

    static boolean isBluetoothOn(HyperCallPreferenceFragment fragment) {
        return fragment.bluetoothOn;
    }

    static void setBluetoothOn(HyperCallPreferenceFragment fragment, boolean on) {
        fragment.bluetoothOn = on;
    }

    /**
     * Forwarders to private methods, so the same preconditions apply as when the fragment calls
     * them itself, such as onCreate having already run.
     */
    static void callBindVirtualCallService(HyperCallPreferenceFragment fragment) {
        fragment.bindVirtualCallService();
    }

    static void callCloseOfflineChat(HyperCallPreferenceFragment fragment) {
        fragment.closeOfflineChat();
    }

    static boolean callHasAccount(HyperCallPreferenceFragment fragment, Context context) {
        return fragment.hasLoggedInAccount(context);
    }

    static void callSaveGlobalSetting(HyperCallPreferenceFragment fragment, String key, boolean enabled) {
        fragment.saveGlobalSetting(key, enabled);
    }

    static void callShowAgreementDialog(HyperCallPreferenceFragment fragment) {
        fragment.showAgreementDialog();
    }

    static void callShowConfirmDialog(HyperCallPreferenceFragment fragment) {
        fragment.showConfirmDialog();
    }

    static void callStartAdv(HyperCallPreferenceFragment fragment) {
        fragment.startAdv();
    }

    static void callUpdateBleDevice(HyperCallPreferenceFragment fragment, BleCallDevice device) {
        fragment.updateBleDevice(device);
    }

    /**
     * Runs the SIM check, which may switch the feature off and unbind the service when the first
     * number is empty.
     */
    static void callUpdatePhoneNumbers(HyperCallPreferenceFragment fragment) {
        fragment.updatePhoneNumbers();
    }
}
