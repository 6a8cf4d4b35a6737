package com.google.android.gms.common.api;

/** Stand-in for Play services' ResultCallback: receives a PendingResult's answer. */
public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
