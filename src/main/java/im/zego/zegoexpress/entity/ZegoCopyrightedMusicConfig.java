package im.zego.zegoexpress.entity;

/**
 * Passed to initCopyrightedMusic; the Java side reads nothing from it.
 */
public class ZegoCopyrightedMusicConfig {
}
