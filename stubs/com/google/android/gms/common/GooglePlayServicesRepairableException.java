/* Stand-in for Google Play services' exception "services need repair" (checked, not an IOException). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
