package com.brareno.core.model;

import java.util.HashMap;

/**
 * The invitation message of the app, kept as the server sends it.
 */
public class SMSMessage extends HashMap<String, Object> {
    private static final long serialVersionUID = 6195571389290351264L;
}
