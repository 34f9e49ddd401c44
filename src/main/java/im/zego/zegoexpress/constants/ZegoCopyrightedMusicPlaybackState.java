/*
 * Declaration order matters: the tests show raw states are used as indexes here.
 */
package im.zego.zegoexpress.constants;

public enum ZegoCopyrightedMusicPlaybackState {
    NO_PLAY, PLAYING, PAUSING, PLAY_ENDED
}
