/*
 * Holds one FirebaseAnalytics instance in a public static field, which is null until assigned.
 */
package com.google.ana;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseHolder {

    public static FirebaseAnalytics firebaseAnalytics;
}
