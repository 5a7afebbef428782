// Stand-in for Google User Messaging Platform (UMP), which is not served here: consent is not required, ads may be requested, no form is available.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        /**
         * The flag is dropped here; UMP sends it with the request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
