/*
 * Static pass-throughs that get the load and show config builders for a rewarded video ad from the
 * given RewardedVideoAdApi, through its buildLoadAdConfig_2 and buildShowAdConfig_2.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;
import com.facebook.ads.internal.api.RewardedVideoAdApi;

public final class AdConfigBuilders {
    public static Ad.LoadConfigBuilder buildLoadAdConfig(RewardedVideoAdApi rewardedVideoAdApi) {
        return rewardedVideoAdApi.buildLoadAdConfig_2();
    }

    public static FullScreenAd.ShowConfigBuilder buildShowAdConfig(RewardedVideoAdApi rewardedVideoAdApi) {
        return rewardedVideoAdApi.buildShowAdConfig_2();
    }
}
