/*
 * Static helpers that ask a rewarded interstitial API object for its load config builder and show
 * config builder.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;
import com.facebook.ads.internal.api.RewardedInterstitialAdApi;

public final class RewardedAdConfigs {

  public static Ad.LoadConfigBuilder createLoadConfigBuilder(RewardedInterstitialAdApi api) {
    return api.buildLoadAdConfig_2();
  }

  public static FullScreenAd.ShowConfigBuilder createShowConfigBuilder(RewardedInterstitialAdApi api) {
    return api.buildShowAdConfig_2();
  }
}
