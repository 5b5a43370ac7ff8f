// Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony, which
// AccessCall reaches by reflection; only endCall() is declared, as that is all the app calls.
// It exists to compile against: on a phone (and under Robolectric) the platform's own is loaded.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();
}
