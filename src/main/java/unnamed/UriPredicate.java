package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * A {@link Predicate} on {@code android.net.Uri} objects, checked through {@link IntentSanitizer.Builder}.
 */
public final class UriPredicate implements Predicate
{
	/**
	 * Set once at construction, and every test call checks against this same value.
	 */
	public final String allowedPattern;

	/**
	 * @param allowedPattern the value each {@code Uri} is checked against in {@link #test(Object)}.
	 */
	public UriPredicate(String allowedPattern)
	{
		this.allowedPattern = allowedPattern;
	}

	@Override
	public Predicate and(Predicate predicate)
	{
		return PredicateCombinators.and(this, predicate);
	}

	@Override
	public Predicate negate()
	{
		return PredicateCombinators.negate(this);
	}

	@Override
	public Predicate or(Predicate predicate)
	{
		return PredicateCombinators.or(this, predicate);
	}

	/**
	 * Checks the {@code t} argument against the value this predicate was constructed with.
	 *
	 * @param t the input argument
	 * @return the result of the check
	 * @throws ClassCastException if the {@code t} argument isn't an {@code android.net.Uri} object
	 */
	@Override
	public final boolean test(Object t)
	{
		// The cast comes first, so a non-Uri argument throws before allowedPattern is ever used.
		return IntentSanitizer.Builder.n(allowedPattern, (Uri) t);
	}
}
