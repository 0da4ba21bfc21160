/*
 * Enumerates service kinds; each lowercase constant name is also its name() string.
 */
package com.brareno.core.model;

public enum SnsService {
	guest,
	pmang,
	twitter, 
	facebook,
	google,
    nopenid,
    naver
}
