package net.daldanor.sdk.unreal;

/**
 * Unreal Engine 向けブリッジ（コールバックはネイティブ側で受け取る）
 */
public class OrcaUnreal {

    public static native void unrealCallback(String data);
}
