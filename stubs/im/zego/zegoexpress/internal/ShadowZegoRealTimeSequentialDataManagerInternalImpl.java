/*
 * Decides at send time whether the stream is broadcast and copies the data, with a null payload
 * becoming empty, but picks receivers only when the post runs. A subscription made in between
 * therefore counts, and a sender that subscribes to its own stream receives it too. The sent
 * result always comes before any delivery. Creating with a null or empty room ID gives -1, and
 * destroying an unknown index still returns 0.
 */
package im.zego.zegoexpress.internal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native engine's real-time sequential data, which can't be had here: a
 * Robolectric shadow that answers the natives of ZegoRealTimeSequentialDataManagerInternalImpl
 * (its other methods run as written) as a loopback relay. What a manager sends on a stream that
 * it broadcasts reaches every manager of its room that subscribes to that stream, posted to the
 * main looper like the sent result.
 */
@Implements(ZegoRealTimeSequentialDataManagerInternalImpl.class)
public class ShadowZegoRealTimeSequentialDataManagerInternalImpl {
    static final int ERROR_INVALID_PARAMETER = 1009002;
    static final int ERROR_NOT_BROADCASTING = 1009003;

    static final class Manager {
        final String roomID;
        final Set<String> broadcasts = new HashSet<>();
        final Set<String> subscriptions = new HashSet<>();

        Manager(String roomID) {
            this.roomID = roomID;
        }
    }

    private static int nextIndex = 0;
    private static int lastSeq = 0;
    private static final Map<Integer, Manager> managers = new HashMap<>();

    private static int streams(int managerIndex, String streamID, Function<Manager, Set<String>> streams, boolean add) {
        Manager manager = managers.get(managerIndex);
        if (manager == null || streamID == null || streamID.isEmpty()) {
            return ERROR_INVALID_PARAMETER;
        }
        if (add) {
            streams.apply(manager).add(streamID);
        } else {
            streams.apply(manager).remove(streamID);
        }
        return 0;
    }

    @Implementation
    protected static int createRealTimeSequentialDataManagerJni(String roomID) {
        if (roomID == null || roomID.isEmpty()) {
            return -1;
        }
        managers.put(nextIndex, new Manager(roomID));
        return nextIndex++;
    }

    @Implementation
    protected static int destroyRealTimeSequentialDataManagerJni(int managerIndex) {
        managers.remove(managerIndex);
        return 0;
    }

    @Implementation
    protected static int startBroadcastingJni(int managerIndex, String streamID) {
        return streams(managerIndex, streamID, manager -> manager.broadcasts, true);
    }

    @Implementation
    protected static int stopBroadcastingJni(int managerIndex, String streamID) {
        return streams(managerIndex, streamID, manager -> manager.broadcasts, false);
    }

    @Implementation
    protected static int startSubscribingJni(int managerIndex, String streamID) {
        return streams(managerIndex, streamID, manager -> manager.subscriptions, true);
    }

    @Implementation
    protected static int stopSubscribingJni(int managerIndex, String streamID) {
        return streams(managerIndex, streamID, manager -> manager.subscriptions, false);
    }

    @Implementation
    protected static int sendRealTimeSequentialDataJni(int managerIndex, byte[] data, String streamID) {
        int seq = ++lastSeq;
        Manager sender = managers.get(managerIndex);
        boolean broadcast = sender != null && sender.broadcasts.contains(streamID);
        byte[] packet = data == null ? new byte[0] : data.clone();
        ZegoExpressEngineInternalImpl.mUIHandler.post(() -> {
            ZegoRealTimeSequentialDataManagerInternalImpl.onRealTimeSequentialDataSent(managerIndex, broadcast ? 0 : ERROR_NOT_BROADCASTING, seq);
            for (Map.Entry<Integer, Manager> receiver : managers.entrySet()) {
                if (broadcast && receiver.getValue().roomID.equals(sender.roomID) && receiver.getValue().subscriptions.contains(streamID)) {
                    ZegoRealTimeSequentialDataManagerInternalImpl.onReceiveRealTimeSequentialData(receiver.getKey(), packet, streamID);
                }
            }
        });
        return seq;
    }
}
