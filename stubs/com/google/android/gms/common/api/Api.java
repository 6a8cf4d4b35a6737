package com.google.android.gms.common.api;

/** Stand-in for Play services' Api: names an API added to a GoogleApiClient; carries nothing here. */
public final class Api {
}
