package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api: a marker naming a service to add to a GoogleApiClient. */
public final class Api {
    public Api() {
    }
}
