/*
 * Audio frame channel layouts, with UNKNOWN first at ordinal zero.
 */
package im.zego.zegoexpress.constants;

public enum ZegoAudioChannel {
    UNKNOWN, MONO, STEREO
}
