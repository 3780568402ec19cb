package app.bluetooth.util;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.xiaomi.aivsbluetoothsdkplugin.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdkplugin.impl.BluetoothEngineImpl;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.GetDeviceConfigCmd;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.param.GetDeviceConfigParam;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.response.GetDeviceConfigResponse;
import com.xiaomi.bluetooth.mma.plugin.MiuiMMAManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Part K, job 6: the device-config answer (opcode 243) that MmaCommandTools2 asks for is parsed and
 * each entry reaches its MmaCallback handler: ANC mode, ANC level, and the renumbered common
 * settings such as in-ear detection.
 */
@RunWith(RobolectricTestRunner.class)
public class MmaCommandTools2Test {

    @Test
    public void deviceConfigAnswerReachesEachHandler() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        MmaCallback callback = (MmaCallback) Proxy.newProxyInstance(MmaCallback.class.getClassLoader(),
                new Class<?>[]{MmaCallback.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + " " + Arrays.toString(Arrays.copyOf(args, args.length - 1)));
                    return null;
                });
        BluetoothEngineImpl engine = MiuiMMAManager.getInstance(context).getXm_bluetoothManager();
        MmaCommandTools2 tools = new MmaCommandTools2(engine, callback, context);
        BluetoothDeviceExt headset = new BluetoothDeviceExt(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"));

        // The command the engine builds for opcode 243 once the headset is on its connected list.
        GetDeviceConfigCmd cmd = new GetDeviceConfigCmd(new GetDeviceConfigParam(new int[]{10, 11, 13, 72}));
        GetDeviceConfigResponse answer = new GetDeviceConfigResponse();
        // Items: length, two type bytes, value. ANC mode (10), ANC level (11), type 13 (common 1),
        // type 72 (passed as is).
        answer.parseResponse(new byte[]{3, 0, 10, 0x02, 4, 0, 11, 0x01, 0x05, 3, 0, 13, 0x01, 3, 0, 72, 0x00});
        cmd.setResponse(answer);
        new DeviceConfigCallback(tools).onCommandResponse(headset, cmd);

        assertEquals(Arrays.asList("responseANCListMode [02]", "responseAncLevelMode [0105]",
                "commonCommad [1, 01]", "commonCommad [72, 00]"), heard);
    }
}
