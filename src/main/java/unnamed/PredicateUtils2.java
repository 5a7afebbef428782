/*
 * Builds and evaluates androidx Predicate combinations using raw types. and, or and negate wrap
 * their arguments in separate predicate classes. testAnd, testOr and testNegate evaluate the same
 * logic with short-circuiting for callers that pass the value directly. isEqualTo picks a
 * predicate by whether the target is null.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.core.util.Predicate;

import java.util.Objects;

public final class PredicateUtils2 {
    @SuppressLint("MissingNullability")
    public static Predicate and(Predicate predicate, @SuppressLint("MissingNullability") Predicate other) {
        // Only other is null-checked; predicate is passed on unchecked.
        Objects.requireNonNull(other);

        return new CombinedPredicate2(predicate, other);
    }

    @SuppressLint("MissingNullability")
    public static Predicate negate(Predicate predicate) {
        return new DelegatingPredicate(predicate);
    }

    @SuppressLint("MissingNullability")
    public static Predicate or(Predicate predicate, @SuppressLint("MissingNullability") Predicate other) {
        Objects.requireNonNull(other);

        return new CombinedPredicate(predicate, other);
    }

    public static boolean testAnd(Predicate predicate, Predicate other, Object value) {
        // Short-circuits, so other is not tested when predicate yields false.
        return predicate.test(value) && other.test(value);
    }

    public static boolean testNegate(Predicate predicate, Object value) {
        return !predicate.test(value);
    }

    public static boolean testOr(Predicate predicate, Predicate other, Object value) {
        // other is tested only when predicate yields false.
        return predicate.test(value) || other.test(value);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> isEqualTo(@SuppressLint("MissingNullability") Object target) {
        // A null target selects a separate predicate class instead of the equality one.
        if (target == null) {
            return new IsNullPredicate();
        }

        return new EqualityPredicate(target);
    }

    public static boolean isNull(Object obj) {
        return Objects.isNull(obj);
    }

    public static boolean objectsEqual(Object value, Object other) {
        // A null value throws NullPointerException, unlike Objects.equals.
        return value.equals(other);
    }

    @SuppressLint("MissingNullability")
    public static <T> Predicate<T> not(@SuppressLint("MissingNullability") Predicate<? super T> target) {
        Objects.requireNonNull(target);

        // Delegates to target's own negate(); the cast to Predicate<T> is unchecked.
        return (Predicate<T>) target.negate();
    }
}
