/* Stand-in for Google Play services' call status (the service is not rebuilt here). */
package com.google.android.gms.common.api;

public final class Status implements Result {
}
