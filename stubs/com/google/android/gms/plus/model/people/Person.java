/* Stand-in for Google+ person (the sign-in service is not rebuilt here). */
package com.google.android.gms.plus.model.people;

public class Person {

    private final String mDisplayName;

    public Person(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
