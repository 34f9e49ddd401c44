/*
 * Severity for printDebugInfo: ERROR is logged as an error, anything else as info.
 */
package im.zego.zegoexpress.utils;

public enum ZegoDebugLevel {
    INFO, ERROR
}
