// Part of the ad SDK stand-in (see AdsManager): told how a reward video went.
package unnamed;

public interface RewardVideoListener {
    void rewaredVideoReady();

    void rewaredVideoCompleted();

    void rewardVideoFailed();
}
