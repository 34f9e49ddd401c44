/*
 * Wraps range audio instances that live behind integer indexes from ZegoRangeAudioJniAPI, and
 * keeps a static registry from each ZegoRangeAudio object to its index and event handler.
 * createRangeAudio asks for a new index and registers the wrapper only when that index is
 * non-negative. destroyRangeAudio releases the index and removes the entry. Each setter looks up
 * its own entry, forwards its arguments with the index, and logs the returned code, as INFO when
 * it is 0 and as ERROR otherwise. Calls on a wrapper that is not in the registry do nothing.
 */
package im.zego.zegoexpress.internal;

import android.os.Handler;
import android.os.Looper;

import im.zego.zegoexpress.ZegoRangeAudio;
import im.zego.zegoexpress.callback.IZegoRangeAudioEventHandler;
import im.zego.zegoexpress.constants.ZegoRangeAudioMode;
import im.zego.zegoexpress.utils.ZegoDebugLevel;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZegoRangeAudioInternalImpl extends ZegoRangeAudio {

    /**
     * Bound to the main looper, so anything posted through it runs on the application's main
     * thread.
     */
    public static Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Registry record for one instance: the index is fixed at construction, and the event handler
     * is replaced by setEventHandler and cleared on destroy.
     */
    static class IdxAndHandler {

        IdxAndHandler(int idx) {
            kRangeAudioIdx = idx;
        }

        int kRangeAudioIdx;

        IZegoRangeAudioEventHandler eventHandler;
    }

    /**
     * A ConcurrentHashMap lets setters and destroyRangeAudio touch the registry from different
     * threads without outside locking. Lookups use the map's key equality, while destroyRangeAudio
     * compares keys by reference.
     */
    public static ConcurrentHashMap<ZegoRangeAudio, IdxAndHandler> rangeAudioToIdxAndEventhandler = new ConcurrentHashMap<>();

    public static ZegoRangeAudio createRangeAudio() {
        // A negative index means creation failed. Nothing is registered and null is returned, so
        // callers must check for null.
        int index = ZegoRangeAudioJniAPI.createRangeAudioJni();
        if (index >= 0) {
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 16, "range audio createRangeAudio", 0);
            ZegoRangeAudio rangeAudio = new ZegoRangeAudioInternalImpl();
            IdxAndHandler idxAndHandler = new IdxAndHandler(index);
            rangeAudioToIdxAndEventhandler.put(rangeAudio, idxAndHandler);
            return rangeAudio;
        } else {
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.ERROR, 16, "range audio createRangeAudio", 1016001);
            return null;
        }
    }

    public static void destroyRangeAudio(ZegoRangeAudio rangeAudio) {
        // Only the entry whose key is this exact object is released, and the loop stops after it.
        for (Iterator<Map.Entry<ZegoRangeAudio, IdxAndHandler>> it = rangeAudioToIdxAndEventhandler.entrySet().iterator(); it.hasNext();) {
            Map.Entry<ZegoRangeAudio, IdxAndHandler> item = it.next();
            if (item.getKey() != rangeAudio) {
                continue;
            }
            // Clearing the handler first means any code still holding this record sees no handler
            // once destroy begins.
            item.getValue().eventHandler = null;
            int idx = item.getValue().kRangeAudioIdx;
            int ret = ZegoRangeAudioJniAPI.destroyRangeAudioJni(idx);
            // The entry is removed whatever ret is, so even after a failed destroy the wrapper is
            // unregistered and later calls on it become no-ops.
            it.remove();
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio destroyRangeAudio", ret);
            break;
        }
    }

    /**
     * Passing null clears the handler. The call is ignored when this instance is not registered.
     */
    @Override
    public void setEventHandler(IZegoRangeAudioEventHandler handler) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            idxAndHandler.eventHandler = handler;
        }
    }

    @Override
    public void setRangeAudioMode(ZegoRangeAudioMode mode) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            // Sends mode.value() rather than the enum, so a null mode throws NullPointerException
            // here when the instance is registered. As in the other setters, ret is only logged
            // and is not returned to the caller.
            int ret = ZegoRangeAudioJniAPI.setRangeAudioModeJni(mode.value(), idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio set mode", ret);
        }
    }

    @Override
    public void setTeamID(String teamID) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            int ret = ZegoRangeAudioJniAPI.setTeamIDJni(teamID, idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio set teamID", ret);
        }
    }

    @Override
    public void setAudioReceiveRange(float range) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            int ret = ZegoRangeAudioJniAPI.setAudioReceiveRangeJni(range, idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio set receive range", ret);
        }
    }

    @Override
    public void enableMicrophone(boolean enable) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            int ret = ZegoRangeAudioJniAPI.enableMicrophoneJni(enable, idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio enable microphone", ret);
        }
    }

    @Override
    public void enableSpeaker(boolean enable) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            int ret = ZegoRangeAudioJniAPI.enableSpeakerJni(enable, idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio enable speaker", ret);
        }
    }

    @Override
    public void enableSpatializer(boolean enable) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            int ret = ZegoRangeAudioJniAPI.enableSpatializerJni(enable, idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio enable spatializer", ret);
        }
    }

    @Override
    public void updateAudioSource(String userID, float[] position) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            int ret = ZegoRangeAudioJniAPI.updateAudioSourceJni(userID, position, idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio update audio source", ret);
        }
    }

    @Override
    public void updateSelfPosition(float[] position, float[] axisForward, float[] axisRight, float[] axisUp) {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            // The four arrays are forwarded in parameter order, followed by the index.
            int ret = ZegoRangeAudioJniAPI.updateSelfPositionJni(position, axisForward, axisRight, axisUp, idxAndHandler.kRangeAudioIdx);
            ZegoExpressEngineInternalImpl.printDebugInfo(ret == 0 ? ZegoDebugLevel.INFO : ZegoDebugLevel.ERROR,
                    16, "range audio update self position", ret);
        }
    }

    /**
     * Returns the registered index, or -1 when this instance is not in the registry, for example
     * after destroyRangeAudio. A registered index is never negative, because createRangeAudio
     * registers only non-negative ones.
     */
    public int getIndex() {
        IdxAndHandler idxAndHandler = rangeAudioToIdxAndEventhandler.get(this);
        if (idxAndHandler != null) {
            ZegoExpressEngineInternalImpl.printDebugInfo(ZegoDebugLevel.INFO, 16, "range audio getIndex", 0);
            return idxAndHandler.kRangeAudioIdx;
        }
        return -1;
    }

}
