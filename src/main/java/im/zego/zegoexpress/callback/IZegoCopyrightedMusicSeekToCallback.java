/*
 * Declares a one-method callback that receives only the error code of a seek.
 */
package im.zego.zegoexpress.callback;

public interface IZegoCopyrightedMusicSeekToCallback {
    void onSeekToCallback(int errorCode);
}
