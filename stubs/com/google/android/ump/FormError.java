// Stand-in for Google's User Messaging Platform (consent) error: the consent service can't be had here.
package com.google.android.ump;

public class FormError {
    final int code;
    final String message;

    FormError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
