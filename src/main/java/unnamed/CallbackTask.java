/*
 * Timer task that calls every registered EventDispatcher callback with null on each run, in list
 * order.
 */
package unnamed;

import java.util.TimerTask;

final class CallbackTask extends TimerTask {
    @Override
    public void run() {
        for (int i = 0; i < EventDispatcher.callbacks.size(); i++) {
            DeepLinkListener callback = EventDispatcher.callbacks.get(i);
            callback.onCallBack(null);
        }
    }
}
