package com.google.android.gms.common.api;

/** Stand-in for Play services' Result: the answer to a call, with its Status. */
public interface Result {
	Status getStatus();
}
