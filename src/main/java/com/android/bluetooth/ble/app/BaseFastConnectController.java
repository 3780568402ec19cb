/*
 * Runs the fast-connect dialog for a headset found over Bluetooth. onCreate reads the launching
 * intent's address array, bit-flag ints and advertisement bytes into a HeadsetInfo, binds the
 * connect service, and then builds either the audio-share dialog or the normal find-and-connect
 * dialog. Timed work goes through mainHandler messages, which sendMessage, sendMessageDelayed and
 * scheduleConnect post while holding lock; onDestroy empties and nulls the handler under the same
 * lock, so any later post only logs. modifyView sends state 3 to the connecting and success
 * layouts and every other state to setConnectLessLayout, and currentState suppresses redraws.
 * Resource-record XML files under the app's files directory decide the pictures, the device name
 * and the feature badges, and subclasses supply createDialogView and checkParameters.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bluetooth.ble.DeviceNickNameUtils;
import com.android.bluetooth.ble.app.utils.BluetoothReflect;
import com.android.bluetooth.ble.BleUtils;
import com.android.settingslib.bluetooth.CachedBluetoothDevice;
import com.android.settingslib.bluetooth.LocalBluetoothManager;
import com.android.settingslib.bluetooth.LocalBluetoothProfileManager;

import java.io.File;
import java.util.Locale;

import miui.util.FeatureParser;

import miuix.appcompat.app.AlertDialog;
import miuix.core.util.EnvStateManager;
import miuix.core.util.MiuixUIUtils;
import miuix.os.DeviceHelper;

import org.w3c.dom.Document;

public class BaseFastConnectController {
   /**
    * Matched by exact string equality in isSupportedAddress, so the order of the eight entries
    * does not matter.
    */
   private static final String[] ignoredDeviceIds = {
      "01011901",
      "01011902",
      "01011903",
      "01011904",
      "0201010015",
      "0201010016",
      "0201010017",
      "0201010018"
   };

   /**
    * Set from the accepted resource record in loadDynamicPicture. It chooses between the "2000"
    * and "1000" picture prefixes and turns off the static backup picture in setBackupPicture.
    */
   protected boolean isDynamicPicture;
   protected MiuiFastConnectReceiver statusReceiver;
   protected Drawable defaultDrawable;
   protected View dialogView;
   protected View audioShareView;
   protected LinearLayout buttonContainer;
   protected AlertDialog dialog;
   protected AlertDialog.Builder dialogBuilder;
   protected String localName;
   protected boolean isConnectedPhase;
   protected boolean isConnectReady;
   protected boolean isDisconnecting;
   /**
    * Guards nothing shown here; only subclasses or helpers can read it.
    */
   protected boolean isPairing;
   /**
    * Set by showAudioShareDialog when either bud is out of the ear or the case is reported.
    * Nothing shown here clears it.
    */
   protected boolean needsReset;
   protected HeadsetInfo headsetInfo;
   protected ResourceRecord resourceRecord;
   protected FastConnectResource pictureManager;
   protected boolean isConnecting;
   protected boolean isRetrying;
   protected boolean isPluginFlag;
   /**
    * Evaluated once at construction, so changing the log level later has no effect; it only gates
    * the static-picture animation log in modifyView.
    */
   protected boolean debugEnabled = Log.isLoggable("MiuiFastConnect", Log.VERBOSE);
   /**
    * Every access to mainHandler synchronizes on this object: the posting helpers, the
    * pending-message checks and the nulling in onDestroy. This keeps a post from racing the
    * teardown.
    */
   protected Object lock = new Object();
   /**
    * -1 means nothing has been drawn yet, so the first setConnectLessLayout call always draws. It
    * holds the last state drawn, and setConnectingLayout stores 3 in it.
    */
   protected int currentState = -1;
   protected String pendingName = "";
   /**
    * Used as the dialog title and in the formatted titles. loadDynamicPicture replaces it for
    * record types 2 and 4.
    */
   protected String deviceName = "Air 2s";
   /**
    * Overwritten from extraData[3] in onCreate. Value 2 selects HeadsetInfoV2 and lets localName
    * win over the record's name in loadDynamicPicture.
    */
   protected int headsetType = 1;
   protected boolean isTinyScreen = false;
   protected boolean isPairedMode = false;
   protected boolean isSplitMode = false;
   /**
    * checkSpecificCodec passes the same literal directly and compares the result against
    * codecOkStatus (2).
    */
   private final String codecStatusKey;
   private final int codecOkStatus;
   protected final int msgCode1;
   protected final int msgCode2;
   protected final int msgCode3;
   protected final int msgCode4;
   protected final int msgCode5;
   protected final int msgCode6;
   protected final int msgCode7;
   protected final int msgCode8;
   protected final int msgCode9;
   protected final int msgCode10;
   protected final int msgCode11;
   protected final int msgCode12;
   protected final int msgCode13;
   protected final int msgCode14;
   protected final int msgCode15;
   protected final int msgCode16;
   protected final int msgCode0;
   /**
    * The literals used by scheduleConnect, scheduleFallback and onResume (3000 and 5000 ms) match
    * startDelayMs and fallbackDelayMs.
    */
   protected final int startDelayMs;
   protected final int connectTimeoutMs;
   protected final int retryDelayMs;
   protected final int pollIntervalMs;
   protected final int fallbackDelayMs;
   protected final int fallbackTimeoutMs;
   protected final int checkIntervalMs;
   protected final int maxTimeoutId;
   /**
    * -2 and -1 are the platform DialogInterface values for BUTTON_NEGATIVE and BUTTON_POSITIVE,
    * used with dialog.getButton.
    */
   protected int negativeButtonId;
   protected int positiveButtonId;
   /**
    * Set true at the end of onCreate and consumed by the first find-state draw in
    * setConnectLessLayout, so the entry animation plays once per creation.
    */
   protected boolean needsAnimation;
   /**
    * Until this is true, setConnectingLayout keeps the animation layout invisible and returns
    * false without recording the state as handled.
    */
   protected boolean isStateSet;
   /**
    * Once true while currentState is 3, setConnectingLayout skips its setup block and only checks
    * the animation state.
    */
   protected boolean isStateHandled;
   protected boolean isRetryFlag;
   protected int connectTitleResId;
   protected int audioShareFailResId;
   protected int stateTextResId;
   protected int dialogTitleResId;
   protected int shortTitleResId;
   protected int sameAccountTitleResId;
   protected int connectingTitleResId;
   protected int pairTextResId;
   protected int positiveLabelResId;
   protected int negativeLabelResId;
   protected int connectingTextResId;
   protected int leftHeadsetLabelResId;
   protected int rightHeadsetLabelResId;
   protected int boxLabelResId;
   protected int connectionFailResId;
   /**
    * Reset in onCreate and in every onResume. scheduleConnect measures elapsed time from it.
    */
   private long startTime;
   protected int headsetVersion;
   protected String headsetTitle;
   /**
    * Light and dark icon arrays with seven entries each: 0 to 100 in steps of 20, then the
    * disabled icon. The HeadsetInfo level getters must therefore return 0 to 6.
    */
   protected int[] connectedIconIds;
   protected int[] darkIconIds;
   /**
    * Fallback resources for headset picture slots 0 to 2, used when the matching batteryDrawables
    * slot is null.
    */
   protected int[] batteryIconIds;
   /**
    * Slot numbers into batteryDrawables. Only findIconIndex (3) is read here, for the find picture
    * and the static backup picture.
    */
   protected int idleIconIndex;
   protected int connectingIconIndex;
   protected int connectedIconIndex;
   protected int findIconIndex;
   /**
    * All four slots start null, so every reader falls back to a resource id or finishes the
    * activity until the picture manager fills them.
    */
   protected Drawable[] batteryDrawables;
   protected int defaultIconId;
   protected FastConnectService serviceProxy;
   FastConnectClientCallback serviceCallback;
   protected DeviceStateListener pictureListener;
   protected ServiceConnection serviceConnection;
   protected Handler mainHandler;
   protected MiuiFastConnectActivity activity;

   /**
    * Only stores the activity and builds the helpers. Views, headsetInfo, resourceRecord and
    * pictureManager stay null until onCreate.
    */
   public BaseFastConnectController(MiuiFastConnectActivity activity) {
      codecStatusKey = "MILESWITCH";
      codecOkStatus = 2;
      msgCode1 = 1;
      msgCode2 = 2;
      msgCode3 = 3;
      msgCode4 = 4;
      msgCode5 = 5;
      msgCode6 = 6;
      msgCode7 = 7;
      msgCode8 = 8;
      msgCode9 = 9;
      msgCode10 = 10;
      msgCode11 = 11;
      msgCode12 = 12;
      msgCode13 = 13;
      msgCode14 = 14;
      msgCode15 = 15;
      msgCode16 = 16;
      msgCode0 = 0;
      startDelayMs = 3000;
      connectTimeoutMs = 5000;
      retryDelayMs = 3000;
      pollIntervalMs = 1000;
      fallbackDelayMs = 5000;
      fallbackTimeoutMs = 15000;
      checkIntervalMs = 1000;
      maxTimeoutId = 10000;
      negativeButtonId = -2;
      positiveButtonId = -1;
      needsAnimation = false;
      isStateSet = false;
      isStateHandled = false;
      isRetryFlag = false;
      connectTitleResId = R.string.fast_connect_device_title_audio_share_success;
      audioShareFailResId = R.string.fast_connect_device_title_audio_share_fail;
      stateTextResId = R.string.fast_connect_device_title_connect_fail;
      dialogTitleResId = R.string.fast_connect_device_title_find_headset;
      shortTitleResId = R.string.fast_connect_device_title_find_headset;
      sameAccountTitleResId = R.string.fast_connect_same_accout_devices_title;
      connectingTitleResId = R.string.fast_connect_device_title_connecting;
      pairTextResId = R.string.fast_connect_device_headset_reset;
      positiveLabelResId = R.string.fast_connect_device_connect_ok;
      negativeLabelResId = R.string.fast_connect_device_connect_cancel;
      connectingTextResId = R.string.fast_connect_device_battery;
      leftHeadsetLabelResId = R.string.fast_connect_device_headset_l;
      rightHeadsetLabelResId = R.string.fast_connect_device_headset_r;
      boxLabelResId = R.string.fast_connect_device_box;
      connectionFailResId = R.string.fast_connect_connection_fail;
      startTime = 0L;
      headsetVersion = 2;
      headsetTitle = "";
      connectedIconIds = new int[]{R.drawable.fc_0001_battery_0, R.drawable.fc_0001_battery_20, R.drawable.fc_0001_battery_40, R.drawable.fc_0001_battery_60, R.drawable.fc_0001_battery_80, R.drawable.fc_0001_battery_100, R.drawable.fc_0001_battery_disable};
      darkIconIds = new int[]{R.drawable.fc_0001_battery_dark_0, R.drawable.fc_0001_battery_dark_20, R.drawable.fc_0001_battery_dark_40, R.drawable.fc_0001_battery_dark_60, R.drawable.fc_0001_battery_dark_80, R.drawable.fc_0001_battery_dark_100, R.drawable.fc_0001_battery_dark_disable};
      batteryIconIds = new int[]{R.drawable.fc_0000_tws_hs_ok, R.drawable.fc_0000_tws_hs_ok, R.drawable.fc_0000_tws_hs_ok};
      idleIconIndex = 0;
      connectingIconIndex = 1;
      connectedIconIndex = 2;
      findIconIndex = 3;
      batteryDrawables = new Drawable[]{null, null, null, null};
      defaultIconId = R.drawable.fc_0000_tws_box;
      serviceProxy = null;
      // Each helper is given this controller, so service callbacks, picture events, binding events
      // and handler messages all return here. Creating mainHandler in the constructor lets posts
      // work from the start until onDestroy nulls it.
      serviceCallback = new FastConnectCallback(this);
      pictureListener = new PictureListenerImpl(this);
      serviceConnection = new ServiceConnectionImpl(this);
      mainHandler = new FastConnectHandler(this);
      this.activity = activity;
   }

   /**
    * Acts only when the headset's address identifier equals the "00:00:00" literal. Without the
    * hardware match, it turns LE audio off and unpairs a dual-mode device whose LE audio status is
    * on while the TBS profile is enabled. With the match, on release 13 or later with the
    * advanced-audio setting "true", it removes an existing bond when the codec status is not 2.
    */
   private void checkSpecificCodec() {
      try {
         if ("00:00:00".equals(this.headsetInfo.getAddressIdentifier())) {
            String hardType = SystemProperties.get("ro.hardware");
            String versionRelease = SystemProperties.get("ro.build.version.release");
            boolean isQcom = "qcom".equalsIgnoreCase(hardType);
            String codecStatusStr = Settings.Secure.getString(this.activity.getContentResolver(), "miui_qcom_adv_audio_unicast");
            if (!isQcom) {
               BluetoothDevice bondedDevice = this.headsetInfo.getBluetoothDevice();
               LocalBluetoothManager localBluetoothManager = LocalBluetoothManager.getInstance(this.activity.getApplicationContext(), null);
               CachedBluetoothDevice cachedBluetoothDevice = null;
               if (bondedDevice != null && localBluetoothManager != null) {
                  cachedBluetoothDevice = localBluetoothManager.getCachedDeviceManager().findDevice(bondedDevice);
               }

               boolean isDualModeDevice = false;
               boolean isDevicesSupportTbsLe = false;
               if (cachedBluetoothDevice != null) {
                  isDualModeDevice = cachedBluetoothDevice.isDualModeDevice();
                  isDevicesSupportTbsLe = cachedBluetoothDevice.getLeAudioStatus() == BleUtils.getLeAudioStateOn(bondedDevice);
               }

               // isDualModeDevice can only be true when cachedBluetoothDevice was found, so the
               // calls below never run on null.
               if (LocalBluetoothProfileManager.isTbsProfileEnabled() && isDualModeDevice && isDevicesSupportTbsLe) {
                  cachedBluetoothDevice.setLeAudioStatus(CachedBluetoothDevice.LE_AUDIO_OFF);
                  cachedBluetoothDevice.unpair();
               }
               return;
            }

            // A release string that is not a plain integer, such as "13.1", throws here. The catch
            // at the end swallows it, which skips the bond check.
            int releaseVersion = !TextUtils.isEmpty(versionRelease) ? Integer.parseInt(versionRelease) : 0;
            if (releaseVersion >= 13 && "true".equalsIgnoreCase(codecStatusStr)) {
               BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
               BluetoothDevice device = null;
               if (adapter != null) {
                  device = adapter.getRemoteDevice(this.headsetInfo.getCurrentAddress());
               }

               if (BluetoothReflect.getSpecificCodecStatus(device, "MILESWITCH") != this.codecOkStatus && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                  device.removeBond();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      Log.d("MiuiFastConnectController", "parse intent headset info: " + this.headsetInfo + ", local name: " + this.localName);
   }

   /**
    * Static bridges that let the helper classes reach private members of this controller.
    */
   static int getConnectionFailResId(BaseFastConnectController controller) {
      return controller.connectionFailResId;
   }

   static void notifyAudioShareStateChanged(BaseFastConnectController controller, int oldState, int newState) {
      controller.onAudioShareStateChanged(oldState, newState);
   }

   static boolean checkSupportedAddress(BaseFastConnectController controller, String deviceId) {
      return controller.isSupportedAddress(deviceId);
   }

   /**
    * newState 0 is a failure: it cancels the pending message 12, shows fail state 10 and calls the
    * onAudioShareFail hook. newState 1 after 0 records the current and peer addresses, joined by a
    * comma, in a secure setting that onDestroy clears. newState 2 replaces any pending message 12
    * with one due in 1000 ms. Other values do nothing.
    */
   private void onAudioShareStateChanged(int oldState, int newState) {
      Log.d("MiuiFastConnectController", "the oldState is : " + oldState + ",newState is : " + newState);
      switch (newState) {
         case 0:
            synchronized (this.lock) {
               if (this.mainHandler != null && this.mainHandler.hasMessages(12)) {
                  this.mainHandler.removeMessages(12);
               }
            }

            this.modifyViewAudioShare(this.audioShareView, 10, this.activity.getString(this.audioShareFailResId, this.deviceName));
            this.onAudioShareFail("com.android.bluetooth.FAST_CONNECT_DEVICE_AUDIO_SHARE_FAIL");
            return;
         case 1:
            if (oldState == 0) {
               Settings.Secure.putString(this.activity.getContentResolver(), "miui_device_enable_audio_share", this.headsetInfo.getCurrentAddress() + "," + this.headsetInfo.getPeerAddress());
            }
            break;
         case 2:
            this.sendMessage(this.msgCode12, 0, 0, null, 1000L, true);
      }
   }

   /**
    * Returns true only when myAddress equals one of the ignoredDeviceIds entries; a null argument
    * returns false, because String.equals(null) is false.
    */
   private boolean isSupportedAddress(String myAddress) {
      for (String id : ignoredDeviceIds) {
         if (id.equals(myAddress)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Posts the connect message (arg1 0) after 3000 ms, or at once when the service is already
    * bound, and msgCode6 after 5000 ms. Only the connect message replaces a pending copy.
    */
   public void scheduleFallback() {
      this.sendConnectMessage(3000L, false);
      this.sendMessageDelayed(this.msgCode6, 0, 5000L);
   }

   /**
    * Requires at least two addresses and two ints; shorter arrays throw before any field is set.
    * addresses[2], when present, is the local name. In extraData[1], bit 1 and bit 4 are the
    * current and peer bond flags, and bits 2 and 8 map the current and peer states to 2, else 0.
    * For example, 6 gives current state 2, peer state 0, current not bonded and peer bonded.
    */
   protected void parseIntentHeadsetInfo(Intent intent) {
      String[] addresses = intent.getStringArrayExtra("headset_addresses");
      int[] extraData = intent.getIntArrayExtra("headset_extra_data");
      if (addresses != null && extraData != null) {
         this.headsetInfo.setCurrentAddress(addresses[0]);
         this.headsetInfo.setPeerAddress(addresses[1]);
         if (addresses.length > 2) {
            this.localName = addresses[2];
         }

         this.headsetInfo.setCurrentState((extraData[1] & 2) != 0 ? 2 : 0);
         this.headsetInfo.setPeerState((extraData[1] & 8) != 0 ? 2 : 0);
         this.headsetInfo.setBondedCurrent((extraData[1] & 1) != 0);
         this.headsetInfo.setBondedPeer((extraData[1] & 4) != 0);
         this.headsetInfo.setBluetoothDevice((BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE"));
         // extraData[0] is stored as the sequence. The four derived updates below run only after
         // every raw field has been set.
         this.headsetInfo.setSequence(extraData[0]);
         this.headsetInfo.updateLocationFlag();
         this.headsetInfo.parseFlags(true, 0);
         this.headsetInfo.parseBattery();
         this.headsetInfo.updateConnectionStates();
         // The fifth int is optional. When it is present, any nonzero value marks the headset as
         // initialized.
         if (extraData.length > 4) {
            this.headsetInfo.setInitialized(extraData[4] != 0);
         }

         // Must follow the setters, because it reads the address identifier, the Bluetooth device
         // and the current address set above.
         this.checkSpecificCodec();
         Log.d("MiuiFastConnectController", "parse intent headset info: " + this.headsetInfo + ", local name: " + this.localName);
      } else {
         Log.e("MiuiFastConnectController", "intent data error");
         this.activity.finish();
      }
   }

   /**
    * Empty hook; onAudioShareStateChanged calls it with the fail action name when sharing fails.
    */
   protected void onAudioShareFail(String action) {
   }

   /**
    * Unlike sendMessage, this never removes pending messages with the same code, so repeated calls
    * queue duplicates.
    */
   protected void sendMessageDelayed(int msgCode, int arg1, long delayMillis) {
      synchronized (this.lock) {
         if (this.mainHandler != null) {
            Message msg = this.mainHandler.obtainMessage(msgCode, arg1, 0, null);
            this.mainHandler.sendMessageDelayed(msg, delayMillis);
         } else {
            Log.e("MiuiFastConnectController", " Main Handler is null");
         }
      }
   }

   /**
    * With unique set, pending messages with the same code are removed first, so repeated calls
    * restart the timer. Two calls 1000 ms apart with a delay of 3000 give a single delivery 3000
    * ms after the second call. After onDestroy the handler is null, and the call only logs.
    */
   protected void sendMessage(int msgCode, int arg1, int arg2, Object obj, long delay, boolean unique) {
      synchronized (this.lock) {
         if (this.mainHandler != null) {
            if (unique && this.mainHandler.hasMessages(msgCode)) {
               this.mainHandler.removeMessages(msgCode);
            }

            Message msg = this.mainHandler.obtainMessage(msgCode, arg1, arg2, obj);
            this.mainHandler.sendMessageDelayed(msg, delay);
         } else {
            Log.e("MiuiFastConnectController", " Main Handler is null");
         }
      }
   }

   /**
    * Builds the view through createView, so it starts in state 6 with its message visible. The
    * view goes into the builder before reloadDialog, and the dialog is fetched afterwards. All
    * three buttons share one ButtonClickListener, which tells them apart by id.
    */
   protected void showAudioShareDialog() {
      Log.d("MiuiFastConnectController", "setAudioShareDialog!");
      this.audioShareView = this.createView(this.deviceName);
      this.dialogBuilder.setView(this.audioShareView);
      this.audioShareView.setForceDarkAllowed(false);
      this.activity.reloadDialog();
      this.dialog = this.activity.getAlertDialog();
      this.dialog.setCanceledOnTouchOutside(false);
      Button button1 = this.audioShareView.findViewById(R.id.replace_device_button);
      Button button2 = this.audioShareView.findViewById(R.id.decline_button);
      Button button3 = this.audioShareView.findViewById(R.id.start_button);
      button1.setVisibility(View.VISIBLE);
      button2.setVisibility(View.VISIBLE);
      button3.setVisibility(View.VISIBLE);
      // Any bud out of the ear, or the case reported, means the headset is treated as needing a
      // reset.
      if (!this.headsetInfo.isLeftInEar() || !this.headsetInfo.isRightInEar() || this.headsetInfo.isInCase()) {
         Log.d("MiuiFastConnectController", "the device need reset!");
         this.needsReset = true;
      }

      ButtonClickListener listener = new ButtonClickListener(this);
      button1.setOnClickListener(listener);
      button2.setOnClickListener(listener);
      button3.setOnClickListener(listener);
      button1.setText(R.string.fast_connect_device_replace_current_device);
      button2.setText(R.string.fast_connect_device_connect_cancel);
      button3.setText(R.string.fast_connect_device_start_audio_share);
   }

   /**
    * State 6 leaves the buttons unchanged. Any other state hides all three. States 9 and 10 then
    * bring back only the start button as a dismiss button, with 24 dp margins on the left, top and
    * right.
    */
   protected void updateAudioShareButtons(View view, int state) {
      Log.d("MiuiFastConnectController", "setButtonAudioShare!");
      if (6 != state) {
         Button button1 = view.findViewById(R.id.replace_device_button);
         Button button2 = view.findViewById(R.id.decline_button);
         Button button3 = view.findViewById(R.id.start_button);
         button1.setVisibility(View.GONE);
         button2.setVisibility(View.GONE);
         button3.setVisibility(View.GONE);
         if (9 == state || 10 == state) {
            Log.d("MiuiFastConnectController", "connecting!");
            button3.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams positiveLayoutParams = (LinearLayout.LayoutParams)button3.getLayoutParams();
            if (positiveLayoutParams != null) {
               int margin = MiuixUIUtils.dp2px(this.activity, 24.0F);
               positiveLayoutParams.setMargins(margin, margin, margin, 0);
               button3.setLayoutParams(positiveLayoutParams);
            }

            button3.setOnClickListener(new DismissClickListener(this));
            button3.setText(R.string.fast_connect_device_button_audio_share_fail);
         }
      }
   }

   /**
    * Returns false, without touching the view, when state is already the current state and pictureState is
    * -1. Any other pictureState forces a redraw of the same state. currentState starts at -1, so the first
    * call always draws. It also returns false after finishing the activity when no picture is
    * available.
    */
   protected boolean setConnectLessLayout(View view, int state, int pictureState) {
      if (this.currentState != state) {
         this.currentState = state;
         // The picture manager receives the new state before any animation is started for it.
         this.pictureManager.setOverrideState(state);
      } else if (-1 == pictureState) {
         return false;
      }

      // Clears the animation-state view before the branches. Branches that animate set it back to
      // 1 with the layout.
      this.pictureManager.setAnimationStateView(2, null);
      Drawable earphoneDrawable = null;
      RelativeLayout animationLayout = view.findViewById(R.id.imageFindHeadsetLayout);
      // The animation area is removed only for layout 3 with no document and no sound. Any of
      // those present keeps it visible.
      if (this.resourceRecord.layout == 3 && this.resourceRecord.document == null && !this.resourceRecord.isSound) {
         animationLayout.setVisibility(View.GONE);
      } else {
         animationLayout.setVisibility(View.VISIBLE);
      }

      RelativeLayout batteryLayout = view.findViewById(R.id.groupConnectSuccess);
      // For layout 3 without a document the battery group is GONE. Otherwise it is INVISIBLE,
      // which keeps its space while hidden.
      if (this.resourceRecord.layout == 3 && this.resourceRecord.document == null) {
         batteryLayout.setVisibility(View.GONE);
      } else {
         batteryLayout.setVisibility(View.INVISIBLE);
      }

      RelativeLayout dualLayout = view.findViewById(R.id.imageConnectFirstTimeLayout);
      if (dualLayout != null) {
         dualLayout.setVisibility(View.GONE);
      }

      RelativeLayout titleLayout = view.findViewById(R.id.textConnectingLayout);
      titleLayout.setVisibility(View.VISIBLE);
      TextView titleTextView = view.findViewById(R.id.textCharacters);
      ImageView circleImageView = view.findViewById(R.id.imageViewFindHeadsetBackGround);
      circleImageView.setVisibility(View.INVISIBLE);
      ImageView earphoneImageView = view.findViewById(R.id.imageViewFindHeadset);
      earphoneImageView.setVisibility(View.VISIBLE);
      switch (state) {
         // Connecting state. isDisconnecting switches to the same-account connecting text;
         // otherwise the title is formatted with deviceName.
         case 2:
            if (this.isDisconnecting) {
               titleTextView.setText(this.activity.getString(R.string.fast_connect_same_accout_devices_connecting));
            } else {
               titleTextView.setText(this.activity.getString(this.connectingTitleResId, this.deviceName));
            }

            this.setBackupPicture(null, earphoneImageView);
            this.pictureManager.startAnimation(earphoneImageView, 2);
            this.pictureManager.setAnimationStateView(1, animationLayout);
            break;
         // States 4 and 5 use headsetTitle. When the resource is ready, they need a "4900" or,
         // failing that, a "4100" picture, and finish the activity if neither exists. State 4 then
         // hides the title layout.
         case 4:
         case 5:
            titleTextView.setText(this.headsetTitle);
            if (this.resourceRecord.ready) {
               earphoneDrawable = this.pictureManager.getPrefixedDynamicDrawable("4900");
               if (earphoneDrawable == null) {
                  earphoneDrawable = this.pictureManager.getPrefixedDynamicDrawable("4100");
               }

               if (earphoneDrawable == null) {
                  Log.e("MiuiFastConnectController", "setConnectLessLayout get connect fail picture error");
                  this.activity.finish();
                  return false;
               }

               circleImageView.setImageDrawable(earphoneDrawable);
               circleImageView.setVisibility(View.VISIBLE);
            }

            // earphoneDrawable is still null here when the resource is not ready. setBackupPicture
            // may then place the static find picture.
            this.setBackupPicture(earphoneDrawable, earphoneImageView);
            this.pictureManager.startAnimation(earphoneImageView, 4);
            if (4 == state) {
               titleLayout.setVisibility(View.GONE);
            }

            this.pictureManager.setAnimationStateView(1, animationLayout);
            break;
         // Any other state shows the find picture: prefix "2000" for dynamic records and "1000"
         // otherwise, with batteryDrawables slot 3 as the fallback. If none exists, the activity
         // finishes.
         default:
            titleLayout.setVisibility(View.GONE);
            if (this.isDynamicPicture) {
               earphoneDrawable = this.pictureManager.getPrefixedDynamicDrawable("2000");
            } else {
               earphoneDrawable = this.pictureManager.getPrefixedDynamicDrawable("1000");
            }

            if (earphoneDrawable == null) {
               earphoneDrawable = this.batteryDrawables[this.findIconIndex];
               if (earphoneDrawable == null) {
                  Log.e("MiuiFastConnectController", "setConnectLessLayout get find device picture error");
                  this.activity.finish();
                  return false;
               }
            }

            earphoneImageView.setImageDrawable(earphoneDrawable);
            // pictureState of 2 always replays animation 2. Otherwise the entry animation plays once,
            // because needsAnimation is cleared before it starts.
            if (2 == pictureState) {
               this.pictureManager.startAnimation(earphoneImageView, 2);
            } else if (this.needsAnimation) {
               this.needsAnimation = false;
               if (this.pictureManager.startAnimation(earphoneImageView, 1)) {
                  this.pictureManager.scheduleFadeIn(1);
               }
            }
      }

      return true;
   }

   /**
    * The setup block runs when the state is not yet 3 or not yet handled. While isStateSet is
    * false it hides the animation and returns false without setting isStateHandled, so the next
    * call tries again. A started animation schedules a fade-in and sets view state 1; otherwise
    * view state 2 is set.
    */
   protected boolean setConnectingLayout(View view) {
      if (3 != this.currentState || !this.isStateHandled) {
         this.currentState = 3;
         this.pictureManager.setOverrideState(3);
         RelativeLayout titleLayout = view.findViewById(R.id.textConnectingLayout);
         titleLayout.setVisibility(View.GONE);
         RelativeLayout batteryLayout = view.findViewById(R.id.groupConnectSuccess);
         batteryLayout.setVisibility(View.INVISIBLE);
         RelativeLayout dualLayout = view.findViewById(R.id.imageConnectFirstTimeLayout);
         if (dualLayout != null) {
            dualLayout.setVisibility(View.GONE);
         }

         ImageView circleImageView = view.findViewById(R.id.imageViewFindHeadsetBackGround);
         circleImageView.setVisibility(View.INVISIBLE);
         RelativeLayout animationLayout = view.findViewById(R.id.imageFindHeadsetLayout);
         animationLayout.setVisibility(View.VISIBLE);
         ImageView earphoneImageView = view.findViewById(R.id.imageViewFindHeadset);
         earphoneImageView.setVisibility(View.VISIBLE);
         if (!this.isStateSet) {
            animationLayout.setVisibility(View.INVISIBLE);
            return false;
         }

         this.isStateHandled = true;
         if (this.pictureManager.startAnimation(earphoneImageView, 3)) {
            this.pictureManager.scheduleFadeIn(3);
            this.pictureManager.setAnimationStateView(1, animationLayout);
         } else {
            this.pictureManager.setAnimationStateView(2, null);
         }
      }

      // Animation state 1 or 3 means the connecting animation is still showing, so the method
      // returns false and modifyView skips the success layout.
      int state = this.pictureManager.getAnimationState();
      if (state != 1 && state != 3) {
         ImageView earphoneImageView = view.findViewById(R.id.imageViewFindHeadset);
         earphoneImageView.setVisibility(View.INVISIBLE);
         RelativeLayout animationLayout = view.findViewById(R.id.imageFindHeadsetLayout);
         animationLayout.setVisibility(View.GONE);
         RelativeLayout titleLayout = view.findViewById(R.id.textConnectingLayout);
         titleLayout.setVisibility(View.GONE);
         // In the connected phase the first-time layout replaces the battery group. isConnectReady
         // is set and the reconnect button is enabled, which updateDialogButtons left disabled
         // until then.
         if (this.isConnectedPhase) {
            RelativeLayout batteryLayout = view.findViewById(R.id.groupConnectSuccess);
            batteryLayout.setVisibility(View.GONE);
            RelativeLayout dualLayout = view.findViewById(R.id.imageConnectFirstTimeLayout);
            if (dualLayout != null) {
               dualLayout.setVisibility(View.VISIBLE);
            }

            this.isConnectReady = true;
            this.dialog.getButton(this.positiveButtonId).setEnabled(true);
            return false;
         }

         RelativeLayout dualLayout = view.findViewById(R.id.imageConnectFirstTimeLayout);
         if (dualLayout != null) {
            dualLayout.setVisibility(View.GONE);
         }

         RelativeLayout batteryLayout = view.findViewById(R.id.groupConnectSuccess);
         batteryLayout.setVisibility(View.VISIBLE);
         RelativeLayout itemLayout = view.findViewById(R.id.textViewHeadsetBattery);
         itemLayout.setVisibility(View.VISIBLE);
         itemLayout = view.findViewById(R.id.textViewBoxBattery);
         itemLayout.setVisibility(View.VISIBLE);
         // With the left-box flag, a TWS headset shows the box image but keeps its battery text
         // INVISIBLE, and a non-TWS headset hides both. Without the flag, both are shown.
         if (this.headsetInfo.isLeftBox()) {
            if (this.headsetInfo.isTws()) {
               itemLayout = view.findViewById(R.id.imageViewBoxLayout);
               itemLayout.setVisibility(View.VISIBLE);
               itemLayout = view.findViewById(R.id.textViewBoxBattery);
               itemLayout.setVisibility(View.INVISIBLE);
            } else {
               itemLayout = view.findViewById(R.id.imageViewBoxLayout);
               itemLayout.setVisibility(View.GONE);
               itemLayout = view.findViewById(R.id.textViewBoxBattery);
               itemLayout.setVisibility(View.GONE);
            }
         } else {
            itemLayout = view.findViewById(R.id.imageViewBoxLayout);
            itemLayout.setVisibility(View.VISIBLE);
            itemLayout = view.findViewById(R.id.textViewBoxBattery);
            itemLayout.setVisibility(View.VISIBLE);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Fills labels, battery icons, percentages and charge marks. A uiMode night bit of 32 after
    * masking with 48 (UI_MODE_NIGHT_YES) picks the dark icons. The levels index the seven-entry
    * arrays. Bud percentages show only when that bud is connected or paired and split modes are
    * both on; otherwise "0%". The box percent always shows.
    */
   protected void setConnectSuccessLayout(View view) {
      Log.d("MiuiFastConnectController", "connect success detial headset Info:" + this.headsetInfo);
      TextView textLeft = view.findViewById(R.id.textViewHeadsetL);
      textLeft.setText(this.activity.getString(this.leftHeadsetLabelResId));
      textLeft.setSelected(true);
      TextView textRight = view.findViewById(R.id.textViewHeadsetR);
      textRight.setText(this.activity.getString(this.rightHeadsetLabelResId));
      textRight.setSelected(true);
      textRight = view.findViewById(R.id.textViewBox);
      textRight.setText(this.activity.getString(this.boxLabelResId));
      textRight.setSelected(true);
      this.headsetInfo.syncConnectState();
      ImageView deviceLeft = view.findViewById(R.id.imageViewHeadsetLBattery);
      deviceLeft.setImageDrawable((this.activity.getResources().getConfiguration().uiMode & 48) == 32 ? this.pictureManager.getResourceDrawableDrawable(this.darkIconIds[this.headsetInfo.getLeftBatteryLevel()]) : this.pictureManager.getResourceDrawableDrawable(this.connectedIconIds[this.headsetInfo.getLeftBatteryLevel()]));
      TextView batteryTextLeft = view.findViewById(R.id.textViewHeadsetLBatteryPercent);
      batteryTextLeft.setSelected(true);
      if (this.headsetInfo.isLeftConnected() || this.isPairedMode && this.isSplitMode) {
         batteryTextLeft.setText(String.valueOf(this.headsetInfo.getLeftBattery()) + "%");
      } else {
         batteryTextLeft.setText("0%");
      }

      this.headsetInfo.syncConnectState();
      deviceLeft = view.findViewById(R.id.imageViewHeadsetRBattery);
      deviceLeft.setImageDrawable((this.activity.getResources().getConfiguration().uiMode & 48) == 32 ? this.pictureManager.getResourceDrawableDrawable(this.darkIconIds[this.headsetInfo.getRightBatteryLevel()]) : this.pictureManager.getResourceDrawableDrawable(this.connectedIconIds[this.headsetInfo.getRightBatteryLevel()]));
      batteryTextLeft = view.findViewById(R.id.textViewHeadsetRBatteryPercent);
      batteryTextLeft.setSelected(true);
      if (this.headsetInfo.isRightConnected() || this.isPairedMode && this.isSplitMode) {
         batteryTextLeft.setText(String.valueOf(this.headsetInfo.getRightBattery()) + "%");
      } else {
         batteryTextLeft.setText("0%");
      }

      deviceLeft = view.findViewById(R.id.imageViewBoxBattery);
      deviceLeft.setImageDrawable((this.activity.getResources().getConfiguration().uiMode & 48) == 32 ? this.pictureManager.getResourceDrawableDrawable(this.darkIconIds[this.headsetInfo.getBoxLevel()]) : this.pictureManager.getResourceDrawableDrawable(this.connectedIconIds[this.headsetInfo.getBoxLevel()]));
      batteryTextLeft = view.findViewById(R.id.textViewBoxBatteryPercent);
      batteryTextLeft.setSelected(true);
      batteryTextLeft.setText(String.valueOf(this.headsetInfo.getBoxPercent()) + "%");
      ImageView logoImage = view.findViewById(R.id.imageViewHeadsetLCharge);
      // && binds tighter than ||, so paired plus split mode shows the charge mark whether or not
      // the bud is charging. Visibility 0 is VISIBLE and 8 is GONE.
      if (this.headsetInfo.isLeftCharging() && this.headsetInfo.isLeftConnected() || this.isPairedMode && this.isSplitMode) {
         logoImage.setVisibility(0);
      } else {
         logoImage.setVisibility(8);
      }

      logoImage = view.findViewById(R.id.imageViewHeadsetRCharge);
      if (this.headsetInfo.isRightCharging() && this.headsetInfo.isRightConnected() || this.isPairedMode && this.isSplitMode) {
         logoImage.setVisibility(0);
      } else {
         logoImage.setVisibility(8);
      }

      logoImage = view.findViewById(R.id.imageViewBoxCharge);
      // The box charge mark depends only on the box charging flag, not on any connection state.
      if (this.headsetInfo.isBoxCharging()) {
         logoImage.setVisibility(0);
      } else {
         logoImage.setVisibility(8);
      }

      // Headset picture slot: both buds connected gives 0, left only gives 2, and a disconnected
      // left gives 1 whatever the right is. For example, left connected and right not gives 2.
      int iconIndex = 1;
      if (this.headsetInfo.isLeftConnected()) {
         iconIndex = this.headsetInfo.isRightConnected() ? 0 : 2;
      }

      ImageView batteryImage = view.findViewById(R.id.imageViewHeadset);
      // A picture in batteryDrawables wins. Otherwise the bundled resource for the same slot is
      // used.
      if (this.batteryDrawables[iconIndex] != null) {
         batteryImage.setImageDrawable(this.batteryDrawables[iconIndex]);
      } else {
         batteryImage.setImageDrawable(this.pictureManager.getResourceDrawableDrawable(this.batteryIconIds[iconIndex]));
      }

      ImageView caseBatteryImage = view.findViewById(R.id.imageViewBox);
      // The case picture follows the same rule, with defaultDrawable first and defaultIconId as
      // the fallback.
      if (this.defaultDrawable != null) {
         caseBatteryImage.setImageDrawable(this.defaultDrawable);
      } else {
         caseBatteryImage.setImageDrawable(this.pictureManager.getResourceDrawableDrawable(this.defaultIconId));
      }
   }

   /**
    * On a tiny screen the plain device name is the title, and the dialog height is capped at 90%
    * of the display height; for example, 2000 px gives 1800. Otherwise the title is the formatted
    * find-headset string.
    */
   protected void setNormalDialog() {
      Log.d("MiuiFastConnectController", "isTinyScreen: " + this.isTinyScreen);
      if (this.isTinyScreen) {
         this.dialogView = this.createDialogView(this.deviceName);
         DisplayMetrics dm = new DisplayMetrics();
         this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
         int twoThirdsHeight = (int)((double)dm.heightPixels * 0.9);
         Log.d("MiuiFastConnectController", "twoThirdsHeight: " + twoThirdsHeight);
         this.dialogBuilder.setNonImmersiveDialogHeight(twoThirdsHeight);
      } else {
         this.dialogView = this.createDialogView(this.activity.getString(this.dialogTitleResId, this.deviceName));
      }

      this.dialogBuilder.setView(this.dialogView);
      this.dialogView.setForceDarkAllowed(false);
      // Both buttons get null listeners here. Their real click handlers are attached below, after
      // the dialog exists.
      this.dialogBuilder.setPositiveButton(this.activity.getString(this.positiveLabelResId), null);
      this.dialogBuilder.setNegativeButton(this.activity.getString(this.negativeLabelResId), null);
      this.activity.reloadDialog();
      this.dialog = this.activity.getAlertDialog();
      this.dialog.getButton(this.negativeButtonId).setVisibility(0);
      // Cancel ignores the device (the first commit's ignore listener); Connect shows connecting
      // and asks the service to pair and connect.
      this.dialog.getButton(this.negativeButtonId).setOnClickListener(new PositiveClickListener(this));
      this.dialog.getButton(this.positiveButtonId).setVisibility(0);
      // Posts message 4 at once, then the connect message with both flags false, timed from
      // startTime by scheduleConnect.
      this.dialog.getButton(this.positiveButtonId).setOnClickListener(v -> {
         this.sendMessageDelayed(4, 0, 0L);
         this.scheduleConnect(3000L, false, false);
      });
   }

   /**
    * Acts only for records that support static pictures while dynamic pictures are off. The passed
    * drawable is then replaced by slot 3 and shown if present; in every other case the image view
    * is left unchanged.
    */
   protected void setBackupPicture(Drawable pluginPicture, ImageView contentView) {
      if (this.resourceRecord.staticSupport && !this.isDynamicPicture) {
         pluginPicture = this.batteryDrawables[this.findIconIndex];
         if (pluginPicture != null) {
            contentView.setImageDrawable(pluginPicture);
         }
      }
   }

   /**
    * isTinyScreen becomes true only when the device nickname contains the literal and DeviceHelper
    * also reports a tiny screen. Every other case clears it.
    */
   public void updateTinyScreenState() {
      boolean contains = DeviceNickNameUtils.getDeviceNickName(this.activity).contains("1694673642");
      EnvStateManager.markEnvStateDirty(this.activity);
      Log.d("MiuiFastConnectController", "isN8 = " + contains);
      if (contains) {
         if (DeviceHelper.isTinyScreen(this.activity)) {
            this.isTinyScreen = true;
         } else {
            this.isTinyScreen = false;
         }
      } else {
         this.isTinyScreen = false;
      }
   }

   /**
    * The delay comes from startTime, not from the argument. With the service bound it is what
    * remains of 3000 ms, or 0: an elapsed 1200 gives 1800 and 4000 gives 0. Without the service, a
    * negative remainder is replaced by a full 3000 ms. The message is msgCode5 with the two flags
    * as arg1 and arg2, replacing any pending one.
    */
   protected void scheduleConnect(long delay, boolean connectCommand, boolean checkStatus) {
      if (this.mainHandler != null) {
         long delayOffset = 0L;
         long elapsed = System.currentTimeMillis() - this.startTime;
         if (this.serviceProxy != null) {
            if (elapsed <= 3000L) {
               delayOffset = 3000L - elapsed;
            }
         } else {
            delayOffset = 3000L - elapsed;
            if (delayOffset < 0L) {
               Log.e("MiuiFastConnectController", "start connect delay time error: " + elapsed);
               delayOffset = 3000L;
            }
         }

         Log.d("MiuiFastConnectController", "start connect delay time: " + elapsed + ", " + delayOffset);
         this.sendMessage(this.msgCode5, connectCommand ? 1 : 0, checkStatus ? 1 : 0, null, delayOffset, true);
      } else {
         Log.e("MiuiFastConnectController", " Main Handler is null");
      }
   }

   /**
    * isConnectReady doubles as the audio-share switch, and the share button, when shown, is always
    * enabled.
    */
   protected void updateView(Message msg, boolean isConnectReady) {
      this.updateDialogButtons(msg, isConnectReady, true);
   }

   /**
    * Connected phase: the positive button becomes reconnect, disabled until isConnectReady, and
    * the negative button is hidden. Otherwise the positive button becomes close. The negative
    * share button appears only when enableAudioShare is set and the screen is not tiny, enabled
    * according to allowConnect. msg.arg1 is passed on to modifyView as pictureState.
    */
   protected void updateDialogButtons(Message msg, boolean enableAudioShare, boolean allowConnect) {
      // The dialog view is created by createDialogView in setNormalDialog. The audio-share path
      // leaves it null, so this branch finishes the activity there.
      if (this.dialogView == null) {
         Log.e("MiuiFastConnectController", "get view error");
         this.activity.finish();
      } else {
         // buttonContainer is set only by adjustLayoutMargins, which onCreate calls for the normal
         // dialog; this line depends on that having run.
         this.buttonContainer.setVisibility(View.VISIBLE);
         if (this.isConnectedPhase) {
            this.modifyView(this.dialogView, 3, msg.arg1, this.activity.getString(R.string.fast_connect_new_feture_title));
            this.dialog.getButton(this.positiveButtonId).setVisibility(View.VISIBLE);
            this.dialog.getButton(this.positiveButtonId).setText(R.string.fast_connect_same_accout_ok);
            this.dialog.getButton(this.positiveButtonId).setOnClickListener(new ReconnectClickListener(this));
            if (!this.isConnectReady) {
               this.dialog.getButton(this.positiveButtonId).setEnabled(false);
            }

            this.dialog.getButton(this.negativeButtonId).setVisibility(8);
         } else {
            this.dialog.getButton(this.positiveButtonId).setEnabled(true);
            this.modifyView(this.dialogView, 3, msg.arg1, this.deviceName);
            this.dialog.getButton(this.positiveButtonId).setVisibility(View.VISIBLE);
            this.dialog.getButton(this.positiveButtonId).setText(R.string.fast_connect_device_connect_success);
            this.dialog.getButton(this.positiveButtonId).setOnClickListener(new DismissClickListener(this));
            if (enableAudioShare && !this.isTinyScreen) {
               this.dialog.getButton(this.negativeButtonId).setVisibility(View.VISIBLE);
               this.dialog.getButton(this.negativeButtonId).setText(R.string.fast_connect_device_connect_setup);
               this.dialog.getButton(this.negativeButtonId).setOnClickListener(new AudioShareClickListener(this));
               this.dialog.getButton(this.negativeButtonId).setEnabled(allowConnect);
            } else {
               this.dialog.getButton(this.negativeButtonId).setVisibility(8);
            }
         }
      }
   }

   /**
    * State 6 shows the share message and leaves the three buttons as the layout inflates them.
    */
   protected View createView(String title) {
      Log.d("MiuiFastConnectController", "createView: " + title);
      View v = this.activity.getLayoutInflater().inflate(R.layout.fc_audio_share_view, null);
      this.modifyViewAudioShare(v, 6, title);
      return v;
   }

   /**
    * device stays null when there is no default adapter, and the broadcast is still sent with a
    * null extra. The intent is limited to one package, so only receivers there get it.
    */
   protected void enableAudioShare() {
      Log.d("MiuiFastConnectController", "enable audio share!");
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice device = null;
      if (adapter != null) {
         device = adapter.getRemoteDevice(this.headsetInfo.getCurrentAddress());
      }

      // State 1 asks the receiver to start sharing, and IS_START_BY_DIALOG marks the dialog as the
      // source.
      Intent intent = new Intent("MultiA2dp.ACTION.STATE_CHANGED");
      intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
      intent.setPackage("com.android.bluetooth");
      intent.putExtra("android.bluetooth.device.extra.DEVICE", device);
      intent.putExtra("MultiA2dp.EXTRA.STATE", 1);
      intent.putExtra("IS_START_BY_DIALOG", true);
      this.activity.sendBroadcast(intent);
   }

   /**
    * Requires the launching intent to carry extras; returns an empty string when the key is
    * absent.
    */
   String getPluginDeviceInfo() {
      return this.activity.getIntent().getExtras().getString("pluginDeviceInfo", "");
   }

   public boolean isTinyScreenMode() {
      return this.isTinyScreen;
   }

   protected void onDialogShown() {
   }

   protected void onViewReady() {
   }

   /**
    * Flag 2 is Context.RECEIVER_EXPORTED. onResume calls this only while statusReceiver is null,
    * so the receiver is registered once.
    */
   public void registerReceiver() {
      Log.e("MiuiFastConnectController", "initBroadcastReceiver");
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.xiaomi.bluetooth.FILE_DOWNLOAD_COMPLETE");
      filter.addAction("MultiA2dp.ACTION.RESET_STATE_CHANGED");
      filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
      filter.addAction("com.xiaomi.bluetooth.action.UPDATE_NOTIFICATION_BATTERY");
      this.statusReceiver = new MiuiFastConnectReceiver(this);
      this.activity.registerReceiver(this.statusReceiver, filter, 2);
   }

   /**
    * The id itself is the extra key, and a missing key reads as false.
    */
   boolean isPluginDevice(String id) {
      Log.d("MiuiFastConnectController", "isPluginDevice: id=" + id);
      return this.activity.getIntent().getExtras().getBoolean(id, false);
   }

   /**
    * Parses a fixed record file into this.resourceRecord itself, not a copy, so fields of the
    * current record are overwritten. The method returns its supportHarman flag. A parse failure or
    * any exception returns false.
    */
   public boolean isLocalSupportHarman() {
      try {
         File resourceRecordFile = new File(this.activity.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml");
         Document document = CloudResourceManager.getInstance().loadResourceRecordXml(resourceRecordFile);
         ResourceRecord cloudResRecord = this.resourceRecord;
         if (CloudResourceManager.getInstance().parseCloudControlDeviceRecord(cloudResRecord, document)) {
            Log.d("MiuiFastConnectController", "harman: " + cloudResRecord.supportHarman);
            if (cloudResRecord.supportHarman) {
               return true;
            }
         } else {
            Log.e("MiuiFastConnectController", "isLocalSupportHarman: document parse error.");
         }
      } catch (Exception e) {
         Log.w("MiuiFastConnectController", "isLocalSupportHarman error:" + e);
      }

      return false;
   }

   /**
    * On a successful parse the system property is copied into a global setting before the check,
    * even when the result is false. Returns true only when the property is "true" and the record
    * supports lossless. modifyView calls this method and isLocalSupportHarman up to twice each,
    * and every call reads the file again.
    */
   public boolean isLocalSupportLossless() {
      try {
         File resourceRecordFile = new File(this.activity.getFilesDir() + File.separator + "fc_resources" + File.separator + "00000000" + File.separator + "resource_record.xml");
         Document document = CloudResourceManager.getInstance().loadResourceRecordXml(resourceRecordFile);
         ResourceRecord cloudResRecord = this.resourceRecord;
         if (CloudResourceManager.getInstance().parseCloudControlDeviceRecord(cloudResRecord, document)) {
            String enabled = SystemProperties.get("persist.vendor.qcom.bluetooth.aptxadaptiver2_2_support", "false");
            Log.d("MiuiFastConnectController", "localSupport: " + enabled + ", earphone: " + cloudResRecord.supportLossless);
            Settings.Global.putString(this.activity.getContentResolver(), "SUPPORT_APTX_LOSSLESS", enabled);
            if ("true".equals(enabled) && cloudResRecord.supportLossless) {
               return true;
            }
         } else {
            Log.e("MiuiFastConnectController", "isLocalSupportLossless: document parse error.");
         }
      } catch (Exception e) {
         Log.w("MiuiFastConnectController", "isLocalSupportLossless error:" + e);
      }

      return false;
   }

   /**
    * The device id is written to the current record first, so it stays there even on failure.
    * Loading requires the static Constants.initialized, which onCreate sets from extraData[2]. A
    * record is accepted only when it is not disabled and its type is 1 to 4; it then replaces
    * resourceRecord, and types 2 and 4 also take their name and TWS flag from it.
    */
   protected boolean loadDynamicPicture(String deviceId) {
      this.resourceRecord.deviceId = deviceId;
      if (Constants.initialized) {
         try {
            File recordFile = this.pictureManager.getResourceDrawableFile(deviceId, "resource_record.xml");
            ResourceRecord cloudResRecord;
            if (recordFile != null) {
               Document xmlDocument = CloudResourceManager.getInstance().loadResourceRecordXml(recordFile);
               cloudResRecord = CloudResourceManager.getInstance().parseRecordXml(deviceId, xmlDocument);
            } else {
               cloudResRecord = null;
            }

            if (cloudResRecord != null && !cloudResRecord.disableDynamic && (cloudResRecord.type == 1 || cloudResRecord.type == 2 || cloudResRecord.type == 3 || cloudResRecord.type == 4)) {
               this.pictureManager.setConfigureRecord(cloudResRecord);
               this.isDynamicPicture = cloudResRecord.supportsDynamicAnimation;
               this.pictureManager.alternateActionMode = this.isDynamicPicture;
               if (cloudResRecord.type == 2 || cloudResRecord.type == 4) {
                  this.deviceName = cloudResRecord.reservedStringC;
                  // For type-2 headsets a nonempty local name from the intent wins over the
                  // record's name.
                  if (!TextUtils.isEmpty(this.localName) && this.headsetType == 2) {
                     this.deviceName = this.localName;
                  }

                  this.headsetInfo.setTws(cloudResRecord.tweHeadset);
               }

               this.resourceRecord = cloudResRecord;
               Log.d("MiuiFastConnectController", "loadDynamicPicture 1: " + deviceId + ", cloudResRecord: " + cloudResRecord + ", name : " + this.deviceName);
               return true;
            }

            Log.d("MiuiFastConnectController", "loadDynamicPicture 2: " + deviceId + ", cloudResRecord: " + cloudResRecord);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         Log.d("MiuiFastConnectController", "don't support dynamic picture");
      }

      // Any rejection or exception clears the document on the existing record, which
      // setConnectLessLayout treats as having no picture document.
      this.resourceRecord.document = null;
      return false;
   }

   protected void adjustLayoutMargins() {
      WindowManager windowManager = this.activity.getWindowManager();
      DisplayMetrics outMetrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(outMetrics);
      Log.d("MiuiFastConnectController", "widthPixels: " + outMetrics.widthPixels + ", heightPixels: " + outMetrics.heightPixels);
      // Both specs are UNSPECIFIED with size 0, so the button measures at its natural size.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
      RelativeLayout relativeLayout1 = this.dialogView.findViewById(R.id.groupDialog);
      this.dialog.getButton(this.negativeButtonId).measure(widthSpec, heightSpec);
      this.dialog.getButton(this.negativeButtonId).getMeasuredHeight();
      RelativeLayout relativeLayout2 = this.dialogView.findViewById(R.id.textConnectingLayout);
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)relativeLayout2.getLayoutParams();
      layoutParams.setMargins(0, 0, 0, 0);
      relativeLayout2.setLayoutParams(layoutParams);
      // Captures the parent of the negative button as the button row that updateDialogButtons
      // shows. This must run after the dialog is built.
      this.buttonContainer = (LinearLayout)this.dialog.getButton(this.negativeButtonId).getParent();
   }

   /**
    * A null view finishes the activity. A non-null title sets the title text and, for layout 1
    * records, may reveal a badge: "zh" locales get one variant of the combined badge and other
    * locales another. Badges are only ever made visible here. Exceptions are logged so that
    * drawing errors do not escape.
    */
   protected void modifyView(View view, int state, int pictureState, String title) {
      try {
         if (view == null) {
            Log.d("MiuiFastConnectController", "modifyView get view error");
            this.activity.finish();
            return;
         }

         if (title != null) {
            if (this.resourceRecord.layout == 1) {
               String locale = Locale.getDefault().getLanguage();
               if (this.isLocalSupportHarman() && this.isLocalSupportLossless()) {
                  Log.d("MiuiFastConnectController", "support harman & lossless");
                  if ("zh".equalsIgnoreCase(locale)) {
                     view.findViewById(R.id.lossless_harman).setVisibility(View.VISIBLE);
                  } else {
                     view.findViewById(R.id.lossless_harman_en).setVisibility(View.VISIBLE);
                  }
               } else if (this.isLocalSupportHarman() && !this.isLocalSupportLossless()) {
                  view.findViewById(R.id.harman).setVisibility(View.VISIBLE);
                  Log.d("MiuiFastConnectController", "support harman");
               }
            }

            TextView deviceTitle = view.findViewById(R.id.textTitle);
            deviceTitle.setText(title);
         }

         if (3 == state) {
            // The success layout is filled only when setConnectingLayout reports that the
            // animation is over and the battery group is showing.
            if (this.setConnectingLayout(view)) {
               this.setConnectSuccessLayout(view);
               if (this.pictureManager.checkConnectSuccessAlphaAnimation((android.view.ViewGroup) view.findViewById(R.id.groupConnectSuccess)) && this.debugEnabled) {
                  Log.d("MiuiFastConnectController", "start static pictrue animation");
               }
            }
         } else {
            this.setConnectLessLayout(view, state, pictureState);
         }
      } catch (Exception e) {
         Log.e("MiuiFastConnectController", "error modifyView: " + e);
         e.printStackTrace();
      }
   }

   /**
    * The connecting text is hidden first. State 7 replaces the message with headsetTitle, state 8
    * with the connecting text, and states 9 and 10 hide both. A null view finishes the activity.
    */
   protected void modifyViewAudioShare(View view, int state, String title) {
      Log.d("MiuiFastConnectController", "modifyViewAudioShare :" + title);
      if (view == null) {
         Log.d("MiuiFastConnectController", "modifyViewAudioShare get view error");
         this.activity.finish();
      } else {
         if (title != null) {
            TextView deviceTitleTextView = view.findViewById(R.id.audio_share_title);
            deviceTitleTextView.setText(title);
         }

         TextView connectingTextView = view.findViewById(R.id.audio_share_message);
         connectingTextView.setText(R.string.fast_connect_device_message_audio_share);
         ImageView deviceIconImage = view.findViewById(R.id.audio_share_image);
         deviceIconImage.setVisibility(View.VISIBLE);
         TextView errorMessageTextView = view.findViewById(R.id.audio_share_connecting);
         errorMessageTextView.setVisibility(View.GONE);
         Log.d("MiuiFastConnectController", "connectState = " + state);
         if (6 == state) {
            connectingTextView.setVisibility(View.VISIBLE);
         } else if (7 == state) {
            connectingTextView.setVisibility(View.GONE);
            errorMessageTextView.setText(this.headsetTitle);
            errorMessageTextView.setVisibility(View.VISIBLE);
         } else if (8 == state) {
            connectingTextView.setVisibility(View.GONE);
            errorMessageTextView.setText(R.string.fast_connect_device_title_connecting);
            errorMessageTextView.setVisibility(View.VISIBLE);
         } else if (9 == state || 10 == state) {
            connectingTextView.setVisibility(View.GONE);
            errorMessageTextView.setVisibility(View.GONE);
         }

         // Runs for every state, so the button layout always follows the text layout.
         this.updateAudioShareButtons(view, state);
      }
   }

   /**
    * Posts msgCode8 at once when the service is bound, otherwise after the given delay, replacing
    * any pending connect message.
    */
   protected void sendConnectMessage(long delay, boolean connectCommand) {
      if (this.mainHandler != null) {
         this.sendMessage(this.msgCode8, connectCommand ? 1 : 0, 0, null, this.serviceProxy != null ? 0L : delay, true);
      } else {
         Log.e("MiuiFastConnectController", " Main Handler is null");
      }
   }

   public void onCreate() {
      this.dialogBuilder = this.activity.getDialogBuilder();
      this.resourceRecord = new ResourceRecord();
      this.pictureManager = new FastConnectResource(this.activity, this.activity.getPackageName(), this.pictureListener);
      // The 3000 ms connect window starts here and restarts on each onResume.
      this.startTime = System.currentTimeMillis();
      Intent intent = this.activity.getIntent();
      int[] extraData = intent.getIntArrayExtra("headset_extra_data");
      boolean hasPendingConnect = false;
      int currentConnectedDevices = intent.getIntExtra("current_a2dp_devices", 0);
      Log.d("MiuiFastConnectController", "currentConnectedDevices = " + currentConnectedDevices);
      // Mask 5 tests bits 1 and 4 of extraData[1], which parseIntentHeadsetInfo reads as the bond
      // flags of the current and peer headset. For example, a value of 4 makes this true and
      // blocks the audio-share dialog.
      boolean isInEar = extraData != null && extraData.length > 1 && (extraData[1] & 5) != 0;
      this.headsetInfo = new HeadsetInfo();
      int deviceType;
      // The fourth int selects the parser. Type 2 uses HeadsetInfoV2 with the major-id parser,
      // type 1 uses the type-id parser, and anything else, or a short array, leaves deviceType 0.
      if (extraData != null && extraData.length > 3) {
         int type = extraData[3];
         this.headsetType = type;
         if (type == 2) {
            this.headsetInfo = new HeadsetInfoV2();
            deviceType = AdvDataUtils.parseMajorId(intent.getByteArrayExtra("headset_miui_data"));
         } else if (type == 1) {
            deviceType = BleAdvertisementUtil.parseTypeId(intent.getByteArrayExtra("headset_miui_data"));
         } else {
            deviceType = 0;
         }
      } else {
         deviceType = 0;
      }

      this.headsetInfo.setAdvData(intent.getByteArrayExtra("headset_miui_data"));
      // The action must match and the advertisement data must be valid; otherwise the activity
      // finishes at the end of the method.
      if ("com.android.bluetooth.FAST_CONNECT_DEVICE".equals(intent.getAction()) && this.headsetInfo.hasValidAdvData()) {
         if (extraData != null && extraData.length > 2) {
            // Static flag shared by every controller. loadDynamicPicture reads it.
            Constants.initialized = extraData[2] != 0;
            Log.d("MiuiFastConnectController", "enable dynamic resource: " + Constants.initialized);
         }

         this.headsetInfo.setRawScanRecord(intent.getByteArrayExtra("headset_adv_row_bytes"));
         this.parseIntentHeadsetInfo(intent);
         if (!this.checkParameters()) {
            Log.e("MiuiFastConnectController", "check parameter fail");
            this.activity.finish();
            return;
         }

         try {
            // Flag 32 is Context.BIND_WAIVE_PRIORITY without BIND_AUTO_CREATE, so the bind does
            // not create the service itself. A throw here finishes the activity.
            this.activity.bindService(new Intent(this.activity, MiuiFastConnectService.class), this.serviceConnection, 32);
         } catch (Exception e) {
            e.printStackTrace();
            this.activity.finish();
            return;
         }

         // isTinyScreen must be known before the dialog choice below, which reads it.
         this.updateTinyScreenState();
         this.needsAnimation = false;
         this.isStateSet = false;
         this.isStateHandled = false;
         Intent notificationIntent = new Intent("com.drariro.service.FASTCONNECT_NOTIFICATION");
         this.activity.sendBroadcast(notificationIntent);
         int audioShareState = Settings.Secure.getInt(this.activity.getContentResolver(), "miui_current_audio_share_state", 0);
         String productDevice = SystemProperties.get("ro.product.device", "");
         boolean isNormalDialog;
         // The audio-share dialog needs all of the following: the share UI not disabled by
         // setting, a device matching the feature configuration, exactly one connected A2DP
         // device, a supported major id, neither bond bit set, a share state of 0 and a screen
         // that is not tiny.
         if (!"true".equals(Settings.Global.getString(this.activity.getContentResolver(), "disable_audio_share_ui"))
            && productDevice.equals(FeatureParser.getString("support_audio_share_ui"))
            && FeatureParser.getBoolean("support_audio_share", false)
            && currentConnectedDevices == 1
            && BluetoothUtil.isSupportedMajorId(deviceType)
            && !isInEar
            && audioShareState == 0
            && !this.isTinyScreen) {
            this.showAudioShareDialog();
            isNormalDialog = false;
         } else {
            this.setNormalDialog();
            this.onViewReady();
            isNormalDialog = true;
         }

         // Set only after the dialog exists, so the first find-state draw plays the entry
         // animation.
         this.needsAnimation = true;
         synchronized (this.lock) {
            if (this.mainHandler != null) {
               hasPendingConnect = this.mainHandler.hasMessages(2);
            } else {
               Log.e("MiuiFastConnectController", " Main Handler is null");
            }
         }

         // The pending state of message 2 is passed on to the picture manager's resource loading.
         this.pictureManager.loadResourceDrawables(hasPendingConnect);
         if (isNormalDialog) {
            // Only the normal dialog has the views this adjusts, and only this call sets
            // buttonContainer.
            this.adjustLayoutMargins();
         }
         return;
      }

      Log.e("MiuiFastConnectController", "intent or adv data error");
      this.activity.finish();
   }

   /**
    * The service is asked to pair and connect with flags true and false before its callback is
    * unregistered. A RemoteException is logged and the proxy is still cleared. Receiver
    * unregistering and unbinding share one try, so if unregisterReceiver throws, for example when
    * onResume never registered a receiver, the unbind is skipped.
    */
   public void onDestroy() {
      if (this.serviceProxy != null) {
         try {
            this.serviceProxy.startPairAndConnect(this.headsetInfo.getCurrentAddress(), true, false);
            this.serviceProxy.unregister(this.serviceCallback);
         } catch (RemoteException e) {
            Log.e("MiuiFastConnectController", "RemoteException: " + e);
         }

         this.serviceProxy = null;
      }

      try {
         this.activity.unregisterReceiver(this.statusReceiver);
         this.activity.unbindService(this.serviceConnection);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.pictureManager.releaseResources();
      synchronized (this.lock) {
         if (this.mainHandler != null) {
            // Removes every pending message before nulling the handler, so no queued timer runs
            // after teardown and later posts only log.
            this.mainHandler.removeCallbacksAndMessages(null);
            this.mainHandler = null;
         }
      }

      // The shared-address setting written during audio share is cleared only when neither the
      // current nor the peer headset is connected.
      if (!this.headsetInfo.isCurrentConnected() && !this.headsetInfo.isPeerConnected()) {
         try {
            Settings.Secure.putString(this.activity.getContentResolver(), "miui_device_enable_audio_share", "");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * startTime restarts on every resume, so the 3000 ms connect window in scheduleConnect counts
    * from the latest resume. The receiver is registered on the first resume only.
    */
   public void onResume() {
      this.startTime = System.currentTimeMillis();
      // The connect message carries a connect command of 1 and replaces any pending one.
      this.sendConnectMessage(3000L, true);
      if (this.statusReceiver == null) {
         this.registerReceiver();
      }
   }

   /**
    * Empty hook; pausing stops no timers or receivers here.
    */
   public void onPause() {
   }

   /**
    * The base body throws a NullPointerException, so a controller reaching setNormalDialog needs a
    * subclass that supplies this view.
    */
   protected View createDialogView(String deviceName) {
      throw null;
   }

   /**
    * Same as createDialogView: a subclass must supply it, and onCreate finishes the activity when
    * it returns false.
    */
   protected boolean checkParameters() {
      throw null;
   }
}
