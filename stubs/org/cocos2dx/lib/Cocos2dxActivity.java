// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not part of this shell): an
// Activity whose GL thread is played here by the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glThread = new Handler(Looper.getMainLooper());

    /**
     * Queues the runnable for the engine's thread, as the engine does; it runs after the caller
     * returns.
     */
    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
