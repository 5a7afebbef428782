/*
 * Returns a new builder from the mediation library's implementation class, typed as the public
 * MaxAdViewConfiguration builder.
 */
package unnamed;

import com.applovin.impl.mediation.MaxAdViewConfigurationImpl;
import com.applovin.mediation.MaxAdViewConfiguration;

public final class MaxAdViewConfigs {
  public static MaxAdViewConfiguration.Builder newBuilder() {
    return new MaxAdViewConfigurationImpl.BuilderImpl();
  }
}
