package im.zego.zegoexpress.callback;

import im.zego.zegoexpress.ZegoCopyrightedMusic;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.constants.ZegoCopyrightedMusicPlaybackState;

/**
 * Every event has an empty default, so a caller overrides only the events it wants.
 */
public interface IZegoCopyrightedMusicEventHandler {
    default void onPlaybackStateUpdate(ZegoCopyrightedMusic copyrightedMusic, ZegoMediaPlayer mediaPlayer, ZegoCopyrightedMusicPlaybackState state, int errorCode) {}

    default void onPlaybackProgressUpdate(ZegoCopyrightedMusic copyrightedMusic, ZegoMediaPlayer mediaPlayer, long progress) {}

    default void onLoadProgressUpdate(ZegoCopyrightedMusic copyrightedMusic, String resourceID, float progressRate) {}
}
