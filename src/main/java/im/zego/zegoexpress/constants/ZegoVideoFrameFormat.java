/*
 * Pixel layouts a video frame may use, with UNKNOWN first.
 */
package im.zego.zegoexpress.constants;

public enum ZegoVideoFrameFormat {
    UNKNOWN, I420, NV12, NV21, BGRA32, RGBA32
}
