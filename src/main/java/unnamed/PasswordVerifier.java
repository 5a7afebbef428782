package unnamed;

import com.obmevia.babycam.R;
import android.util.Base64;

import com.obmevia.babycam.domain.password.PasswordResponse;
import com.obmevia.babycam.domain.password.PasswordStatus;
import com.obmevia.babycam.server.ServerActivity;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Password validation service.
 * Supports plain text, Base64-encoded and SHA-256 hashed credentials.
 */
public class PasswordVerifier {

	public PasswordVerifier() {
		super();
	}

	/**
	 * Accepts a value equal to the stored password, one that Base64-decodes to the decoded stored
	 * password, or the SHA-256 hex of that decoded value. A null address or any exception gives
	 * KO.
	 */
	public static PasswordResponse verifyPassword(final ServerActivity activity, final String address) {
		try {
			if (!activity.passwordEnabled) {
				return PasswordResponse.builder().status(PasswordStatus.OK).build();
			}

			if (address != null) {
				final String password = AppPreferences.getPassword();

				// Try direct password match
				if (!password.equals(address)) {
					// Try Base64 decoded password match
					final String base64Password = decodeBase64(password);
					final String base64Address = decodeBase64(address);

					// A stored password that decodes to nothing rules out the decoded and hashed
					// checks.
					if (base64Password.isEmpty()) {
						return PasswordResponse.builder().status(PasswordStatus.KO).message(AppUtils.getStringSafe(R.string.PASSWORD_INVALID)).build();
					}

					if (!base64Address.equals(base64Password)) {
						// Try the SHA-256 hash of the decoded password
						final String encoded = Hashing.sha256().hashString(base64Password, StandardCharsets.UTF_8).toString();

						if (!encoded.equals(address)) {
							return PasswordResponse.builder().status(PasswordStatus.KO).message(AppUtils.getStringSafe(R.string.PASSWORD_INVALID)).build();
						}
					}
				}

				// Every accepted address is added to clients, including repeats of the same
				// credential.
				activity.clients.add(address);
				return PasswordResponse.builder().status(PasswordStatus.OK).build();
			}
		} catch (final Throwable th) {
			CrashHandler.setCustomValue("passwordBase64", "<redacted>");
			CrashHandler.recordError(th);
		}

		return PasswordResponse.builder().status(PasswordStatus.KO).message(AppUtils.getStringSafe(R.string.PASSWORD_INVALID)).build();
	}

	/**
	 * Decode a Base64 string, trying URL-safe flags first and then the default flags.
	 * Returns an empty string if both fail.
	 */
	public static String decodeBase64(final String value) {
		try {
			// Tries URL-safe without padding first, then the default alphabet. Both failing gives
			// "".
			return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), Charset.defaultCharset());
		} catch (final Throwable th) {
			try {
				return new String(Base64.decode(value, Base64.DEFAULT), Charset.defaultCharset());
			} catch (final Throwable th2) {
				return "";
			}
		}
	}
}
