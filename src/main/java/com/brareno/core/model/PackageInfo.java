package com.brareno.core.model;

/**
 * The list of the installed packages and its hash, sent for the member analytics.
 */
public class PackageInfo {

    public final String pkgList;
    public final String pkgHash;

    public PackageInfo(String pkgList, String pkgHash) {
        this.pkgList = pkgList;
        this.pkgHash = pkgHash;
    }
}
