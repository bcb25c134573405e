// Stand-in for Google Mobile Ads (play-services-ads): a rewarded video is loaded by loadAd; show()
// unloads it and, on a later main-loop turn, rewards the viewer and closes, as a watched video does.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // This skips the opened, started and completed callbacks the real ad sends.
                    listener.onRewarded(new RewardItem() {
                    });
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }
}
