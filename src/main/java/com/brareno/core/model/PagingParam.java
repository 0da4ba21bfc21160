package com.brareno.core.model;

/**
 * The page to ask for: the first index and the number of items.
 */
public class PagingParam {

    public long start;
    public long size;

    public PagingParam(long start, long size) {
        this.start = start;
        this.size = size;
    }
}
