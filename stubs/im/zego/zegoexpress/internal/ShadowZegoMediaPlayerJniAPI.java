package im.zego.zegoexpress.internal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native engine's media player, which can't be had here: a Robolectric shadow
 * that answers the natives of ZegoMediaPlayerJniAPI. Robolectric runs no resetter of a shadow
 * named in robolectric.properties, so indexes keep counting up across tests and none is reused.
 */
@Implements(ZegoMediaPlayerJniAPI.class)
public class ShadowZegoMediaPlayerJniAPI {
    private static int nextIndex = 0;

    @Implementation
    protected static int createMediaPlayerJni() {
        return nextIndex++;
    }
}
