// Stand-in for Google Mobile Ads (play-services-ads): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the real RewardItem.
 */
public interface RewardItem {
}
