// Stand-in for the phone's hidden ITelephony interface, for compiling only: at run time the
// host's own class is loaded.
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();
}
