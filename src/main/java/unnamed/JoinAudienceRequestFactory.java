/*
 * Returns a fresh JoinCustomAudienceRequest.Builder on each call for callers to fill in.
 */
package unnamed;

import android.adservices.customaudience.JoinCustomAudienceRequest;

/**
 * Creates new {@link JoinCustomAudienceRequest.Builder} instances.
 */
public final class JoinAudienceRequestFactory
{
	public static JoinCustomAudienceRequest.Builder newBuilder()
	{
		return new JoinCustomAudienceRequest.Builder();
	}
}
