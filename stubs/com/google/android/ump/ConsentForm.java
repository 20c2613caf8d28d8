// Stand-in for Google's User Messaging Platform (consent) form: the consent service can't be had here.
package com.google.android.ump;

import android.app.Activity;

/** No form is ever made here (see UserMessagingPlatform.loadConsentForm). */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
