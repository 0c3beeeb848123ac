/*
 * Callback receiving one string; callers here may pass null, as CallbackTask does.
 */
package unnamed;

public interface DeepLinkListener {
    void onCallBack(String data);
}
