// Part of the ad SDK stand-in (see AdsManager): told when the ad config has arrived.
package unnamed;

public interface ConfigConstantListener {
    void onConfigConstantReceived();
}
