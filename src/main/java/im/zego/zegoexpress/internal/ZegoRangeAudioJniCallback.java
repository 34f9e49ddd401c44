/*
 * Takes native microphone-state updates for range-audio instances, logs them, and posts each
 * update to ZegoRangeAudioInternalImpl.mUIHandler for the registered instance whose index matches
 * instance_index.
 */
package im.zego.zegoexpress.internal;

import im.zego.zegoexpress.ZegoRangeAudio;
import im.zego.zegoexpress.callback.IZegoRangeAudioEventHandler;
import im.zego.zegoexpress.constants.ZegoRangeAudioMicrophoneState;
import im.zego.zegoexpress.utils.ZegoDebugLevel;

import java.util.Map;

public class ZegoRangeAudioJniCallback {

    public static void onRangeAudioMicrophoneStateUpdate(final int microphone_state, final int error_code, final int instance_index) {

        // The log level follows the result: error_code 0 logs at INFO, and any other value logs at
        // ERROR.
        ZegoExpressEngineInternalImpl.printDebugInfo(error_code == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR, 16, "range audio onRangeAudioMicrophoneStateUpdate", error_code);

        // The native int is used as an ordinal into the enum, so a value outside
        // 0..values().length-1 throws ArrayIndexOutOfBoundsException before any handler is
        // reached.
        final ZegoRangeAudioMicrophoneState microphoneState = ZegoRangeAudioMicrophoneState.values()[microphone_state];

        for(Map.Entry<ZegoRangeAudio, ZegoRangeAudioInternalImpl.IdxAndHandler> item: ZegoRangeAudioInternalImpl.rangeAudioToIdxAndEventhandler.entrySet()) {

            if(item.getValue().kRangeAudioIdx == instance_index) {

                final IZegoRangeAudioEventHandler iZegoRangeAudioEventHandler = item.getValue().eventHandler;
                // A matching entry with no handler ends the whole method, so any later entries in
                // the map are not checked.
                if(iZegoRangeAudioEventHandler == null) { return; }

                ZegoRangeAudioInternalImpl.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        iZegoRangeAudioEventHandler.onRangeAudioMicrophoneStateUpdate(item.getKey(), microphoneState, error_code);
                    }
                });
            }
        }
    }
}
