/*
 * Bridges low-level codec callbacks to the VoiceManager's codec event listener and its message
 * handler. Each state change is first relayed as a status for the current device. Finished file
 * decodes and failed stream decodes are then posted to the handler as 6665 or 6666 messages, so
 * results are handled on the handler's thread. The shared stream state is updated here, and that
 * is what lets the handler accept the next file decode request.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import com.xiaomi.aivsbluetoothsdkplugin.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.interfaces.ICodecSDKEventListener;

class CodecSdkListener implements ICodecSDKEventListener {
    final VoiceManager voiceManager;

    CodecSdkListener(VoiceManager voiceManager) {
        this.voiceManager = voiceManager;
    }

    @Override
    public void onStream(int size, byte[] buffer) {
        // size only decides whether to forward; the buffer array is passed on as given and is not
        // trimmed to size.
        if (size > 0) {
            if (VoiceManager.getCodecEventListener(voiceManager) != null) {
                VoiceManager.getCodecEventListener(voiceManager).onDecodeStreamOutput(VoiceManager.getCurrentDevice(voiceManager), buffer);
            }
        }
    }

    @Override
    public void onDecodeFileStateChange(CodecState codecState) {
        if (codecState != null) {
            int state = codecState.getState();
            if (VoiceManager.getCodecEventListener(voiceManager) != null) {
                VoiceManager.getCodecEventListener(voiceManager).onDecodeStatus(VoiceManager.getCurrentDevice(voiceManager), state);
            }
            // Only state 2 ends a file decode here; storing 2 as the stream state clears the 1
            // that makes VoiceMessageHandler drop new 6664 decode requests.
            if (2 == state) {
                VoiceManager.setStreamState(voiceManager, 2);
                int errCode = codecState.getResult();
                // A result of 0 means the decoded file is at the content path; any other result
                // sends the error code and content as a 6666 error instead.
                if (errCode == 0) {
                    String path = codecState.getContent();
                    XLog.e(VoiceManager.getTag(voiceManager), "path : " + path);
                    if (VoiceManager.getHandler(voiceManager) != null) {
                        VoiceManager.getHandler(voiceManager).sendMessage(VoiceManager.getHandler(voiceManager).obtainMessage(6665, path));
                    }
                } else {
                    XLog.e(VoiceManager.getTag(voiceManager), "onDecodeFileStateChange : 解码失败.");
                    if (VoiceManager.getHandler(voiceManager) != null) {
                        VoiceManager.getHandler(voiceManager).sendMessage(VoiceManager.getHandler(voiceManager).obtainMessage(6666, codecState.getErrCode(), 0, codecState.getContent()));
                    }
                }
            }
        }
    }

    @Override
    public void onDecodeStreamStateChange(CodecState codecState) {
        if (codecState != null) {
            int state = codecState.getState();
            if (VoiceManager.getCodecEventListener(voiceManager) != null) {
                VoiceManager.getCodecEventListener(voiceManager).onDecodeStatus(VoiceManager.getCurrentDevice(voiceManager), state);
            }
            // Every state other than 1 is stored, so a stopped or finished stream also unblocks
            // file decodes; an error message is sent only when the result is 1.
            if (state != 1) {
                VoiceManager.setStreamState(voiceManager, state);
                int errCode = codecState.getResult();
                if ((errCode == 1) && (VoiceManager.getHandler(voiceManager) != null)) {
                    XLog.e(VoiceManager.getTag(voiceManager), "decode stream failed");
                    VoiceManager.getHandler(voiceManager).sendMessage(VoiceManager.getHandler(voiceManager).obtainMessage(6666, codecState.getErrCode(), 0, codecState.getContent()));
                }
            }
        }
    }

    @Override
    public void onEncodeFileStateChange(CodecState codecState) {
        XLog.w(VoiceManager.getTag(voiceManager), "onEncodeFileStateChange: " + codecState);
        if (VoiceManager.getCodecEventListener(voiceManager) != null) {
            VoiceManager.getCodecEventListener(voiceManager).onDecodeStatus(VoiceManager.getCurrentDevice(voiceManager), codecState.getState());
        }
    }
}
