/* Stand-in for Google Play services' API key type (the service is not rebuilt here). */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }
    }
}
