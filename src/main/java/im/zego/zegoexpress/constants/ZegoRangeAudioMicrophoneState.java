/*
 * Range audio microphone states: off, turning on, then on.
 */
package im.zego.zegoexpress.constants;

public enum ZegoRangeAudioMicrophoneState {
    OFF, TURNING_ON, ON
}
