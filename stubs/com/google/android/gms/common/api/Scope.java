/* Stand-in for Google Play services' OAuth scope (the service is not rebuilt here): the scopes are not checked. */
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
