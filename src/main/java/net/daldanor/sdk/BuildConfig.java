package net.daldanor.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
