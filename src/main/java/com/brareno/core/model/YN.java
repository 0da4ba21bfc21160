/*
 * Converts between booleans and Y/N flags; getBoolean treats null as false.
 */
package com.brareno.core.model;

public enum YN {
    Y, N;

    public static YN getYN(boolean yn) {
        return yn ? Y : N;
    }
    
    public static boolean getBoolean(YN yn) {
    	return yn == Y;
    }
}
