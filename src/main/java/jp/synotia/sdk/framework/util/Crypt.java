/*
 * Wraps one javax.crypto Cipher per instance for symmetric encryption and decryption, with static
 * helpers for random bytes and MACs. create takes the algorithm name from the part of the
 * transformation before the first slash and obtains the Cipher. encrypt and decrypt each
 * re-initialise that shared Cipher with a key built from raw bytes and that algorithm name.
 * encrypt records the IV it used in mIv, and decrypt falls back to it when no IV is passed, so
 * decrypting with a null IV relies on an earlier encrypt on the same instance.
 */
package jp.synotia.sdk.framework.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * おもに暗号化/復号/MACの作成を行うユーティリティクラス。
 */
public class Crypt {

    /**
     * Default used by the no-argument create.
     */
    private static final String AES_CBC_PKCS5PADDING = "AES/CBC/PKCS5Padding";

    private String mTransformation = null;
    private String mAlgorithm = null;
    private Cipher mCipher = null;
    /**
     * IV from the last encrypt on this instance, reused by decrypt when the caller passes none.
     */
    private byte[] mIv = null;

    private Crypt() {
    }

    public static Crypt create(String transformation) throws NoSuchPaddingException,
            NoSuchAlgorithmException {
        Crypt inst = new Crypt();

        // For "AES/CBC/PKCS5Padding" the slash is at index 3, giving "AES"; a name without a slash
        // is used whole.
        int index = transformation.indexOf('/');
        if (index < 0) {
            inst.mAlgorithm = transformation;
        } else {
            inst.mAlgorithm = transformation.substring(0, index);
        }
        inst.mTransformation = transformation;

        // A provider without this transformation throws here, so no half-built instance is
        // returned.
        inst.mCipher = Cipher.getInstance(transformation);

        return inst;
    }

    public static Crypt create() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return create(AES_CBC_PKCS5PADDING);
    }

    public static byte[] createRandomBytes(int size) {
        // Rejecting negatives up front gives a clear message; size 0 yields an empty array.
        if (size < 0) {
            throw new IllegalArgumentException("size is negative");
        }

        byte[] output = new byte[size];
        SecureRandom random = new SecureRandom();
        random.nextBytes(output);

        return output;
    }

    public static byte[] hmacSha256(byte[] data, byte[] key) throws NoSuchAlgorithmException,
            InvalidKeyException {
        return createMac("HmacSHA256", data, key);
    }

    public static byte[] createMac(String algorithm, byte[] data, byte[] key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        if (data == null || key == null) {
            throw new NullPointerException("data or key is null");
        }

        // A null or empty name falls back to the same algorithm that hmacSha256 uses.
        if (algorithm == null || algorithm.isEmpty()) {
            algorithm = "HmacSHA256";
        }

        // The key bytes are used as they are; the algorithm name only labels the key so Mac.init
        // accepts it.
        SecretKey secretKey = new SecretKeySpec(key, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(secretKey);

        return mac.doFinal(data);
    }

    private void checkAesTransformation() {
        if (mTransformation == null) {
            throw new NullPointerException("transformation is null");
        }
    }

    /**
     * Reflects the Cipher's most recent init, whether that was an encrypt or a decrypt.
     */
    public byte[] getIv() {
        return mCipher.getIV();
    }

    public byte[] encrypt(byte[] data, byte[] key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return encrypt(data, null, key);
    }

    public byte[] encrypt(byte[] data, byte[] iv, byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        if (data == null || key == null) {
            throw new NullPointerException("data or key is null");
        }

        checkAesTransformation();

        AlgorithmParameterSpec spec = null;
        if (iv == null) {
            // IV 未指定時は init で新しい IV を生成させる
            mIv = null;
        }
        if (iv != null) {
            spec = new IvParameterSpec(iv);
        }

        // For AES, a key whose length is not 16, 24 or 32 bytes makes init throw
        // InvalidKeyException.
        SecretKeySpec newKey = new SecretKeySpec(key, mAlgorithm);
        if (spec != null) {
            mCipher.init(Cipher.ENCRYPT_MODE, newKey, spec);
        } else {
            mCipher.init(Cipher.ENCRYPT_MODE, newKey);
        }

        // 暗号化の前に init してある必要があるので getIV() はここで設定
        mIv = mCipher.getIV();
        // With PKCS5 padding the output rounds up to whole 16-byte AES blocks, so 20 input bytes
        // give 32 and 16 give 32.
        return mCipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data, byte[] key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return decrypt(data, null, key);
    }

    public byte[] decrypt(byte[] data, byte[] iv, byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        if (data == null || key == null) {
            throw new NullPointerException("data or key is null");
        }

        checkAesTransformation();

        AlgorithmParameterSpec spec = null;
        if (iv == null) {
            // Lets a caller decrypt right after encrypt on the same instance without passing the
            // IV back.
            iv = mIv;
        }
        if (iv != null) {
            spec = new IvParameterSpec(iv);
        }

        SecretKeySpec newKey = new SecretKeySpec(key, mAlgorithm);
        if (spec != null) {
            mCipher.init(Cipher.DECRYPT_MODE, newKey, spec);
        } else {
            // Reached when there is no IV from either source; for CBC, decrypt-mode init then
            // fails because the IV is missing.
            mCipher.init(Cipher.DECRYPT_MODE, newKey);
        }

        // A wrong key or corrupted data usually surfaces as BadPaddingException, and a length that
        // is not a multiple of the block size surfaces as IllegalBlockSizeException.
        return mCipher.doFinal(data);
    }

}
