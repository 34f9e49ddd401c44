/*
 * Reports the load result, after any load-progress events for it.
 */
package im.zego.zegoexpress.callback;

public interface IZegoCopyrightedMusicLoadCallback {
    void onLoadCallback(int errorCode);
}
