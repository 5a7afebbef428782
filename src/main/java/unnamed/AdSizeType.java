/*
 * Lists ad size kinds and turns text into them by matching constant names without regard to case.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public enum AdSizeType {
	INLINE_ADAPTATIVE,
	MEDIUM_RECTANGLE,
	HALF_PAGE,
	WIDE_SKYSCRAPER,
	ADAPTATIVE,
	SMART,
	LARGE,
	BANNER,
	FULL_BANNER,
	LEADERBOARD,
	AUTO;


	/**
	 * Builds a new array on each call, in the same order as the declarations.
	 */
	public static AdSizeType[] allSizes() {
		return new AdSizeType[] {
				INLINE_ADAPTATIVE,
				MEDIUM_RECTANGLE,
				HALF_PAGE,
				WIDE_SKYSCRAPER,
				ADAPTATIVE,
				SMART,
				LARGE,
				BANNER,
				FULL_BANNER,
				LEADERBOARD,
				AUTO
		};
	}

	public static AdSizeType fromString(String value) {
		for (AdSizeType adSizeType : values()) {
			if (adSizeType.name().equalsIgnoreCase(value)) {
				return adSizeType;
			}
		}
		// Any unmatched text, including null, falls back to BANNER, so parsing never fails.
		return BANNER;
	}

	/**
	 * Keeps input order and length; for example {"banner", "foo"} yields [BANNER, BANNER].
	 */
	public static List<AdSizeType> parseList(String[] values) {
		List<AdSizeType> list = new ArrayList<>();
		for (String value : values) {
			list.add(fromString(value));
		}
		return list;
	}
}
