// Stand-in for Google User Messaging Platform (UMP), which is not served here: consent is not required, ads may be requested, no form is available.
package com.google.android.ump;

public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
