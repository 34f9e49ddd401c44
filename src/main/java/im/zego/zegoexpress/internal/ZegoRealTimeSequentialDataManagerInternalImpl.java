/*
 * Bridges real-time sequential data managers to native code through an integer index.
 * createRealTimeSequentialDataManager asks native for an index and registers a new instance in the
 * static idxAndEventHandler map. Each instance method looks itself up in that map and passes the
 * index to a native call, so after destroy these methods do nothing. Native code calls the static
 * callbacks with an index. They scan the map for the matching entry and post the handler or sent
 * callback to the main thread. Destroy drops the handler and the pending callbacks before the
 * native destroy runs and the entry is removed.
 */
package im.zego.zegoexpress.internal;

import android.os.Handler;
import android.os.Looper;

import im.zego.zegoexpress.ZegoRealTimeSequentialDataManager;
import im.zego.zegoexpress.callback.IZegoRealTimeSequentialDataEventHandler;
import im.zego.zegoexpress.callback.IZegoRealTimeSequentialDataSentCallback;
import im.zego.zegoexpress.utils.ZegoDebugLevel;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal implementation of the real-time sequential data manager, bridging calls to the native layer
 * and dispatching native callbacks on the main thread.
 */
public final class ZegoRealTimeSequentialDataManagerInternalImpl extends ZegoRealTimeSequentialDataManager {

    /**
     * Every received-data event and sent callback is posted here, so they all run on the main
     * thread in posting order.
     */
    public static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-manager state: the native index, the current event handler (null until setEventHandler
     * is called), and pending sent callbacks keyed by the sequence number that the native send
     * returns.
     */
    static class IdxAndHandler{

        IdxAndHandler( int idx){managerIndex = idx;}
        int managerIndex;
        IZegoRealTimeSequentialDataEventHandler eventHandler;
        ConcurrentHashMap<Integer, IZegoRealTimeSequentialDataSentCallback> dataSentCallbackHashMap;
    }

    /**
     * Registry of live managers. An entry exists from a successful create until destroy, and the
     * instance methods treat a missing entry as a destroyed manager.
     */
    public static ConcurrentHashMap<ZegoRealTimeSequentialDataManager, IdxAndHandler> idxAndEventHandler= new ConcurrentHashMap<>();

    public static native int createRealTimeSequentialDataManagerJni(String roomID);
    public static native int destroyRealTimeSequentialDataManagerJni( int managerIndex );
    public static native int startBroadcastingJni( int managerIndex, String streamID );
    public static native int stopBroadcastingJni(int managerIndex, String streamID);
    public static native int sendRealTimeSequentialDataJni(int managerIndex, byte[] data, String streamID);
    public static native int startSubscribingJni(int managerIndex, String streamID);
    public static native int stopSubscribingJni(int managerIndex, String streamID);

    public static ZegoRealTimeSequentialDataManager createRealTimeSequentialDataManager(String roomID) {
        ZegoRealTimeSequentialDataManager manager = null;
        int tmpIdx = createRealTimeSequentialDataManagerJni( roomID );
        // A negative index means native creation failed. In that case nothing is registered and
        // null is returned.
        if(tmpIdx >= 0)
        {
            ZegoExpressEngineInternalImpl.printDebugInfo( ZegoDebugLevel.INFO, 9, "createRealTimeSequentialDataManager", 0 );
            manager = new ZegoRealTimeSequentialDataManagerInternalImpl();
            IdxAndHandler tmpIdxAndHandler = new IdxAndHandler( tmpIdx );
            // The callback map is created before the manager is published in the registry, so a
            // send right after create can store its callback.
            tmpIdxAndHandler.dataSentCallbackHashMap =  new ConcurrentHashMap<>();
            idxAndEventHandler.put( manager, tmpIdxAndHandler );

        }
        else
        {
            // The failure is logged with a fixed error code, at INFO level, and no exception is
            // thrown.
            ZegoExpressEngineInternalImpl.printDebugInfo( ZegoDebugLevel.INFO, 9, "createRealTimeSequentialDataManager", 1009031 );
        }
        return manager;
    }

    /**
     * Searches by reference. A manager that is unknown or already destroyed matches nothing, so
     * the native destroy is not called twice.
     */
    public static void destroyRealTimeSequentialDataManager(ZegoRealTimeSequentialDataManager manager) {
        // Clear corresponding data
        Iterator<Map.Entry<ZegoRealTimeSequentialDataManager, IdxAndHandler>> iter = idxAndEventHandler.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<ZegoRealTimeSequentialDataManager, IdxAndHandler> item = iter.next();
            if (item.getKey() == manager) {
                // After this, incoming data for this index finds a null handler and posts nothing.
                // Runnables already posted still run with the handler they captured.
                item.getValue().eventHandler = null;
                // Empty and release the map of pending sent callbacks
                Iterator itDataSentHashMap = item.getValue().dataSentCallbackHashMap.entrySet().iterator();
                while (itDataSentHashMap.hasNext()){
                    itDataSentHashMap.next();
                    itDataSentHashMap.remove();
                }
                item.getValue().dataSentCallbackHashMap = null;

                // The index is read before the entry is removed. The native destroy runs while the
                // entry is still present but already emptied.
                int managerIndex = item.getValue().managerIndex;
                // Call jni to destroy
                int errorCode = destroyRealTimeSequentialDataManagerJni( managerIndex );
                // The removal goes through the ConcurrentHashMap iterator, which permits removal
                // while iterating.
                iter.remove();
                ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 9, "destroyRealTimeSequentialDataManager", errorCode);
                // Each manager object is a single key, so the search can stop at the first match.
                break;
            }
        }
    }

    @Override
    public void setEventHandler(IZegoRealTimeSequentialDataEventHandler eventHandler) {
        // A new handler affects only callbacks that arrive later. Passing null stops delivery of
        // received data for this manager.
        IdxAndHandler tmpIdxAndHandler = idxAndEventHandler.get(this);
        if( tmpIdxAndHandler != null ) {
            tmpIdxAndHandler.eventHandler = eventHandler;
        }
    }

    /**
     * Start broadcasting
     *
     * @param streamID to be broadcasted
     */
    @Override
    public void startBroadcasting(String streamID) {
        IdxAndHandler tmpIdxAndHandler = idxAndEventHandler.get(this);
        if( tmpIdxAndHandler != null ) {
            // The native result is only logged. The caller gets no return value or exception.
            int errorCode = startBroadcastingJni( tmpIdxAndHandler.managerIndex, streamID );
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 9, "RealTimeSequentialData startBroadcasting", errorCode); 
        }
    }

    /**
     * Stop broadcasting
     *
     * @param streamID streamID
     */
    @Override
    public void stopBroadcasting(String streamID) {
        IdxAndHandler tmpIdxAndHandler = idxAndEventHandler.get(this);
        if( tmpIdxAndHandler != null ) {
            int errorCode = stopBroadcastingJni( tmpIdxAndHandler.managerIndex, streamID );
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 9, "RealTimeSequentialData stopBroadcasting", errorCode); 
        }
    }

    /**
     * Send real-time sequential data.
     *
     * @param data       Packet that needs to be sent
     * @param streamID   Set the streamID for sending data
     * @param sentCallback   The callback for sent packet result
     */
    @Override
    public void sendRealTimeSequentialData(byte[] data, String streamID, IZegoRealTimeSequentialDataSentCallback sentCallback){
        IdxAndHandler tmpIdxAndHandler = idxAndEventHandler.get(this);
        if( tmpIdxAndHandler != null ) {
            // The return value is a sequence number, not an error code. If a later send returns
            // the same seq while a callback is still pending, put replaces the older callback.
            int seq = sendRealTimeSequentialDataJni( tmpIdxAndHandler.managerIndex, data, streamID );
            // ConcurrentHashMap rejects null values; the map is null once destroy has begun
            ConcurrentHashMap<Integer, IZegoRealTimeSequentialDataSentCallback> sentCallbacks = tmpIdxAndHandler.dataSentCallbackHashMap;
            if( sentCallback != null && sentCallbacks != null ) {
                sentCallbacks.put( seq, sentCallback );
            }
        }
    }

    /**
     * Start subscribing
     *
     * @param streamID start stream ID
     */
    @Override
    public void startSubscribing(String streamID){
        IdxAndHandler tmpIdxAndHandler = idxAndEventHandler.get(this);
        if( tmpIdxAndHandler != null ) {
            int errorCode = startSubscribingJni( tmpIdxAndHandler.managerIndex, streamID );
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 9, "RealTimeSequentialData startSubscribing", errorCode); 
        }
    }

    /**
     * Stop subscribing
     *
     * @param streamID stop stream ID
     */
    @Override
    public void stopSubscribing(String streamID){
        IdxAndHandler tmpIdxAndHandler = idxAndEventHandler.get(this);
        if( tmpIdxAndHandler != null ) {
            int errorCode = stopSubscribingJni( tmpIdxAndHandler.managerIndex, streamID );
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 9, "RealTimeSequentialData stopSubscribing", errorCode); 
        }
    }

    /**
     * Get the real-time sequential data manager Index
     */
    @Override
    public int getIndex(){
        // Returns the native index, or 0 once the manager has been destroyed.
        IdxAndHandler tmpIdxAndHandler = idxAndEventHandler.get(this);
        if( tmpIdxAndHandler != null ) {
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 9, "RealTimeSequentialData getIndex", 0);
            return tmpIdxAndHandler.managerIndex;
        }
        return 0;
    }

    /**
     * Called from native code with the manager's index. The entry is found by a linear scan, and
     * the byte array is handed to the handler as received, without being copied.
     */
    public static void onReceiveRealTimeSequentialData(int managerIndex, final byte[] data, final String streamID ){
        for(Map.Entry<ZegoRealTimeSequentialDataManager, IdxAndHandler> item: idxAndEventHandler.entrySet()) {

            if(item.getValue().managerIndex == managerIndex) {
                final ZegoRealTimeSequentialDataManager manager = item.getKey();
                final IZegoRealTimeSequentialDataEventHandler handler = item.getValue().eventHandler;
                // A matching entry with no handler ends the method, so nothing is posted for this
                // event.
                if(handler == null){return;}

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onReceiveRealTimeSequentialData( manager, data, streamID );
                    }
                });
            }
        }
    }

    /**
     * The callback is found by the pair (managerIndex, seq): the index selects the manager entry,
     * and seq selects the callback recorded by sendRealTimeSequentialData.
     */
    public static void onRealTimeSequentialDataSent(int managerIndex, final int errorCode, int seq ){
        for(Map.Entry<ZegoRealTimeSequentialDataManager, IdxAndHandler> item: idxAndEventHandler.entrySet()) {

            if(item.getValue().managerIndex == managerIndex) {
                // A seq with no stored callback ends the loop without posting. This includes a
                // send made with a null callback, and a manager whose destroy has begun. The
                // callback is removed as it is taken, so it is delivered once.
                ConcurrentHashMap<Integer, IZegoRealTimeSequentialDataSentCallback> sentCallbacks = item.getValue().dataSentCallbackHashMap;
                final IZegoRealTimeSequentialDataSentCallback callback = sentCallbacks == null ? null : sentCallbacks.remove(seq);
                if(callback == null){return;}
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // errorCode is passed through from native code unchanged. The manager and
                        // seq are not given to the callback.
                        callback.onRealTimeSequentialDataSent(errorCode);
                    }
                });
            }
        }
    }
}
