package com.brareno.core.model;

import java.util.HashMap;

/**
 * The answer of a sent contact invitation, kept as the server sends it.
 */
public class ContactInvitation extends HashMap<String, Object> {
    private static final long serialVersionUID = -5932280419283176014L;
}
