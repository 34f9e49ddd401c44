package im.zego.zegoexpress.internal;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native engine's media player, which can't be had here: a Robolectric shadow
 * that answers the natives of ZegoMediaPlayerJniAPI. It decodes nothing: a resource is loaded
 * when its path names a readable file. Each result is posted to the main looper and delivered
 * later through ZegoMediaPlayerJniCallback. Robolectric runs no resetter of a shadow named in
 * robolectric.properties, so indexes keep counting up across tests and none is reused.
 */
@Implements(ZegoMediaPlayerJniAPI.class)
public class ShadowZegoMediaPlayerJniAPI {
    static final int ERROR_RESOURCE_NOT_READABLE = 1008002;
    static final int ERROR_NO_RESOURCE = 1008003;

    private static int nextIndex = 0;
    private static int lastSeq = 0;
    private static final Set<Integer> loaded = new HashSet<>();

    @Implementation
    protected static int createMediaPlayerJni() {
        return nextIndex++;
    }

    @Implementation
    protected static int loadResourceJni(String path, int mediaPlayerIndex) {
        boolean readable = path != null && new File(path).isFile() && new File(path).canRead();
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> {
            if (readable) {
                loaded.add(mediaPlayerIndex);
            }
            ZegoMediaPlayerJniCallback.onLoadResourceCallback(mediaPlayerIndex, readable ? 0 : ERROR_RESOURCE_NOT_READABLE);
        });
        return 0;
    }

    @Implementation
    protected static int seekToJni(long millisecond, int mediaPlayerIndex) {
        int seq = ++lastSeq;
        int errorCode = loaded.contains(mediaPlayerIndex) ? 0 : ERROR_NO_RESOURCE;
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> ZegoMediaPlayerJniCallback.onSeekToTimeCallback(seq, mediaPlayerIndex, errorCode));
        return seq;
    }

    /**
     * The snapshot of a loaded resource is a small frame of one colour.
     */
    @Implementation
    protected static int takeSnapshotJni(int mediaPlayerIndex) {
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> {
            if (loaded.contains(mediaPlayerIndex)) {
                Bitmap image = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
                image.eraseColor(Color.BLUE);
                ZegoMediaPlayerJniCallback.onTakeSnapshotResult(mediaPlayerIndex, 0, image);
            } else {
                ZegoMediaPlayerJniCallback.onTakeSnapshotResult(mediaPlayerIndex, ERROR_NO_RESOURCE, null);
            }
        });
        return 0;
    }
}
