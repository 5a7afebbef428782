/*
 * Static helpers that ask an InterstitialAdApi for its load and show configuration builders and
 * return those builders unchanged.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.FullScreenAd;
import com.facebook.ads.internal.api.InterstitialAdApi;

public final class InterstitialAdConfigs {

  public static Ad.LoadConfigBuilder loadAdConfig(InterstitialAdApi interstitialAdApi) {
    return interstitialAdApi.buildLoadAdConfig();
  }

  public static FullScreenAd.ShowConfigBuilder showAdConfig(InterstitialAdApi interstitialAdApi) {
    return interstitialAdApi.buildShowAdConfig();
  }
}
