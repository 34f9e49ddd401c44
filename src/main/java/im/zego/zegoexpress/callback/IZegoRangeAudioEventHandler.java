/*
 * Reports range audio microphone state changes with the instance, the new state and an error code.
 */
package im.zego.zegoexpress.callback;

import im.zego.zegoexpress.ZegoRangeAudio;
import im.zego.zegoexpress.constants.ZegoRangeAudioMicrophoneState;

public interface IZegoRangeAudioEventHandler {
    void onRangeAudioMicrophoneStateUpdate(ZegoRangeAudio rangeAudio, ZegoRangeAudioMicrophoneState state, int errorCode);
}
