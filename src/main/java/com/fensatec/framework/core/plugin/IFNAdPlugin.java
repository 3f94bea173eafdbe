/*
 * Declares what an ad plugin offers: video ad ids and availability, optionally per scene,
 * preloading, and plain or rewarded playback, whose outcome is reported as completion,
 * cancellation, or an error code with a message.
 */
package com.fensatec.framework.core.plugin;

public interface IFNAdPlugin extends IFNPlugin {
    interface IFNAdVideoPlayResultHandler {
        void notifyPlayComplete();

        void notifyPlayCancelled();

        void notifyPlayError(int errCode, String errMsg);
    }

    long getAdVideoId();

    long getAdVideoId(String scene);

    boolean isVideoAdAvailable();

    boolean isVideoAdAvailable(String scene);

    void doPreloadAdVideo();

    void playAdVideo(long adId);

    void playAdVideo();

    void playRewardAdVideo(IFNAdVideoPlayResultHandler handler);

    void playRewardAdVideo(long adId, IFNAdVideoPlayResultHandler handler);
}
