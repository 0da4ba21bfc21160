/* Stand-in for Google Play services' result of a call (the service is not rebuilt here). */
package com.google.android.gms.common.api;

public interface Result {
}
