package im.zego.zegoexpress.internal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import im.zego.zegoexpress.utils.ZegoDebugLevel;

/**
 * The engine-wide parts that the modules share: the main-looper handler and the debug log.
 */
public class ZegoExpressEngineInternalImpl {
    public static Handler mUIHandler = new Handler(Looper.getMainLooper());

    static final String TAG = "ZegoExpress";

    /**
     * Writes one log line naming the module, the function and the error code: INFO as info,
     * ERROR as error.
     */
    public static void printDebugInfo(ZegoDebugLevel level, int module, String funcName, int errorCode) {
        String message = "module: " + module + ", " + funcName + ", errorCode: " + errorCode;
        if (level == ZegoDebugLevel.ERROR) {
            Log.e(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
