// Stand-in for the Cocos2d-x engine's JavaScript bridge (the engine is not part of this shell): it
// prints the script text that the game's JavaScript would run, as a log line tagged evalString.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("evalString", value);
        return 0;
    }
}
