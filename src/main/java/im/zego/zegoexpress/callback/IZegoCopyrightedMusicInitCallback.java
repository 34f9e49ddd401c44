/*
 * Reports the module's init result; 0 means it is initialised.
 */
package im.zego.zegoexpress.callback;

public interface IZegoCopyrightedMusicInitCallback {
    void onInitCallback(int errorCode);
}
