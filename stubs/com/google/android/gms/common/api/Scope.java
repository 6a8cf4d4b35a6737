package com.google.android.gms.common.api;

/** Stand-in for Play services' Scope: names an access scope asked for at sign-in; carries nothing here. */
public final class Scope {
}
