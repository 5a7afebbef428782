/*
 * Creates AppLovin SDK initialization configuration builders. The two shorter entry points
 * delegate to createConfigWithKey, which takes its Android context from CrashHandler.appContext
 * rather than from any caller.
 */
package unnamed;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

public final class AppLovinConfigs {
   public static AppLovinSdkInitializationConfiguration.Builder createConfig(String sdkKey) {
      return createConfigWithKey(sdkKey, "");
   }

   @Deprecated
   public static AppLovinSdkInitializationConfiguration.Builder createConfigWithContext(String sdkKey, Context context) {
      return createConfigWithKey(sdkKey, "");
   }

   public static AppLovinSdkInitializationConfiguration.Builder createConfigWithKey(String sdkKey, String key) {
      // Returns a fresh builder on each call, bound to the application context.
      return AppLovinSdkInitializationConfiguration.builder(sdkKey, CrashHandler.appContext);
   }
}
