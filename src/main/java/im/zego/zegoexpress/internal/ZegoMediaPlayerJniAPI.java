package im.zego.zegoexpress.internal;

/**
 * Native bindings for the media player. Every method except create takes the index returned by
 * createMediaPlayerJni.
 */
public class ZegoMediaPlayerJniAPI {

    /**
     * Returns the new instance index, or a negative value on failure.
     */
    public static native int createMediaPlayerJni();

    /**
     * Returns 0 when the load has started; the result comes through onLoadResourceCallback.
     */
    public static native int loadResourceJni(String path, int mediaPlayerIndex);

    /**
     * Returns a request sequence number, which onSeekToTimeCallback carries back.
     */
    public static native int seekToJni(long millisecond, int mediaPlayerIndex);

    /**
     * Returns 0 when the snapshot has started; the image comes through onTakeSnapshotResult.
     */
    public static native int takeSnapshotJni(int mediaPlayerIndex);
}
