/*
 * Tests real-time sequential data managers under Robolectric with the native side shadowed. A
 * sender broadcasts a stream and a receiver in the same room subscribes to it; both are made fresh
 * for each test and destroyed after it. Send results and received packets are posted to the main
 * looper and recorded in one log, with received bytes stored as text so they compare by content.
 * The tests show that delivery needs a broadcast stream, a subscription and a shared room. They
 * also show that destroying a manager removes it from the static idxAndEventHandler map.
 */
package im.zego.zegoexpress.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.zego.zegoexpress.ZegoRealTimeSequentialDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealTimeSequentialDataTest {
    private final List<Object> log = new ArrayList<>();
    private final ZegoRealTimeSequentialDataManager sender = ZegoRealTimeSequentialDataManagerInternalImpl.createRealTimeSequentialDataManager("room-1");
    private final ZegoRealTimeSequentialDataManager receiver = ZegoRealTimeSequentialDataManagerInternalImpl.createRealTimeSequentialDataManager("room-1");

    @Before
    public void setUp() {
        sender.startBroadcasting("stream-1");
        receiver.startSubscribing("stream-1");
        // Arrays.toString lets the expected list spell out the bytes, since List.equals would
        // compare arrays by identity.
        receiver.setEventHandler((manager, data, streamID) -> log.addAll(List.of(manager, Arrays.toString(data), streamID)));
    }

    @After
    public void tearDown() {
        ZegoRealTimeSequentialDataManagerInternalImpl.destroyRealTimeSequentialDataManager(sender);
        ZegoRealTimeSequentialDataManagerInternalImpl.destroyRealTimeSequentialDataManager(receiver);
    }

    private void send(ZegoRealTimeSequentialDataManager manager, byte[] data, String streamID) {
        // Only zero or nonzero is logged, so any failure reads as "sent error" whatever its code.
        manager.sendRealTimeSequentialData(data, streamID, errorCode -> log.add("sent " + (errorCode == 0 ? "0" : "error")));
    }

    @Test
    public void anEmptyRoomGivesNoManagerAndDestroyUnregisters() {
        // An empty room ID gives null instead of a manager.
        assertNull(ZegoRealTimeSequentialDataManagerInternalImpl.createRealTimeSequentialDataManager(""));
        assertNotEquals(sender.getIndex(), receiver.getIndex());
        ZegoRealTimeSequentialDataManagerInternalImpl.destroyRealTimeSequentialDataManager(sender);
        assertFalse(ZegoRealTimeSequentialDataManagerInternalImpl.idxAndEventHandler.containsKey(sender));
        // After destroy the index reads 0, not -1 as it does for range audio.
        assertEquals(0, sender.getIndex());
    }

    @Test
    public void packetsSentOnABroadcastStreamReachTheSubscriberInOrder() {
        send(sender, new byte[] {1, 2}, "stream-1");
        send(sender, new byte[] {3}, "stream-1");
        // Both sends are only posted so far.
        assertEquals(List.of(), log);
        shadowOf(Looper.getMainLooper()).idle();
        // Each packet's send result comes before its delivery, and packets arrive in the order
        // they were sent.
        assertEquals(List.of("sent 0", receiver, "[1, 2]", "stream-1", "sent 0", receiver, "[3]", "stream-1"), log);
        // Each send callback is removed from dataSentCallbackHashMap once it has been called.
        assertTrue(ZegoRealTimeSequentialDataManagerInternalImpl.idxAndEventHandler.get(sender).dataSentCallbackHashMap.isEmpty());
    }

    @Test
    public void aSendOnAStreamThatIsNotBroadcastFails() {
        // The receiver only subscribes and never broadcasts, so a send from it on stream-1 fails.
        send(receiver, new byte[] {1}, "stream-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sent error"), log);
    }

    @Test
    public void anotherRoomOrAStoppedSubscriptionGetsNothing() {
        // Same stream ID but another room; delivery stays within the sender's room, so this
        // handler must not fire.
        ZegoRealTimeSequentialDataManager elsewhere = ZegoRealTimeSequentialDataManagerInternalImpl.createRealTimeSequentialDataManager("room-2");
        elsewhere.startSubscribing("stream-1");
        elsewhere.setEventHandler((manager, data, streamID) -> log.add("elsewhere"));
        // Once stopped, the receiver gets nothing either, which leaves only the send result in the
        // log.
        receiver.stopSubscribing("stream-1");
        send(sender, new byte[] {1}, "stream-1");
        shadowOf(Looper.getMainLooper()).idle();
        ZegoRealTimeSequentialDataManagerInternalImpl.destroyRealTimeSequentialDataManager(elsewhere);
        assertEquals(List.of("sent 0"), log);
    }
}
