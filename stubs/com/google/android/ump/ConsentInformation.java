// Stand-in for Google's User Messaging Platform (consent) information: the consent service can't be had here.
package com.google.android.ump;

import android.app.Activity;

/** Without an ad network no consent is asked: the update succeeds, no form is available, consent is not required. */
public class ConsentInformation {
    int status = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public interface ConsentStatus {
        int UNKNOWN = 0, NOT_REQUIRED = 1, REQUIRED = 2, OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        status = ConsentStatus.NOT_REQUIRED;
        success.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public int getConsentStatus() {
        return status;
    }
}
