package com.brareno.core.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Base64;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.model.PackageInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PackageSurvey {

    private static final String KEY_PACKAGES_HASH = "packages_hash";

    /**
     * Returns Base64 of the gzipped "pkg;pkg;" list, or null when the list is empty or compression
     * fails.
     */
    public static String getAllNonSystemPackages(Context context) {
        String compressed = null;
        try {
            String packages = getPackageList(context);
            // A non-empty list always contains ';', so this only returns null when no package
            // qualified.
            if (TextUtils.isDigitsOnly(packages)) {
                return null;
            }
            compressed = Base64.encodeToString(compress(packages), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressed;
    }

    /**
     * Bytes are gzipped before encryption; any failure, including from the cipher, yields null.
     */
    public static String gzipAndEncryptPackageList(String original, Key aesKey) {
        String encoded = null;
        try {
            byte[] rawData = original.getBytes();
            byte[] compressed = compress(rawData);
            byte[] encryptedData = Util.AES.encrypt(compressed, aesKey);
            encoded = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * Returns null when no package qualifies or when the list hash equals the last stored one.
     */
    public static PackageInfo getPackageListWithHash(Context context) {
        String pkgList = getPackageList(context);
        if (!TextUtils.isEmpty(pkgList)) {
            String pkgHash = Util.getSha256(pkgList);
            if (pkgHash != null && pkgHash.equals(PPDataCacheManager.getString(KEY_PACKAGES_HASH, null))) {
                return null;
            } else {
                // The new hash is stored before the caller uses the list, so the next call with
                // the same packages returns null even if this result goes unused.
                PPDataCacheManager.putString(KEY_PACKAGES_HASH, pkgHash);
                return new PackageInfo(pkgList, pkgHash);
            }
        }
        return null;
    }

    private static String getPackageList(Context context) {
        final PackageManager pm = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        // Sorting by package name keeps the string, and so its hash, independent of the order the
        // package manager returns.
        Collections.sort(resolveInfoList, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                return lhs.activityInfo.packageName.compareTo(rhs.activityInfo.packageName);
            }
        });

        final StringBuilder sb = new StringBuilder();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            // One entry is added per launcher activity, so a package with two launcher activities
            // appears twice, e.g. "a.b;a.b;c.d;".
            if ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                sb.append(resolveInfo.activityInfo.packageName).append(";");
            }
        }
        return sb.toString();
    }

    public static boolean isInstalledPackage(Context context, List<String> targetPackages) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<android.content.pm.PackageInfo> packs = packageManager.getInstalledPackages(0);

            for (android.content.pm.PackageInfo pi : packs) {
                for (String keyword : targetPackages) {
                    // Substring match: any keyword contained in any installed package name counts,
                    // and an empty keyword matches the first package.
                    if (pi.packageName.contains(keyword)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * gZip 을 하기 위한 method.
     */
    private static byte[] compress(byte[] text) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(text.length);
        GZIPOutputStream gos = new GZIPOutputStream(os);

        try {
            gos.write(text);
            // Closing the gzip stream writes its trailer; the buffer is read only after that.
            // Nulling it keeps the finally block from closing it twice.
            gos.close();
            gos = null;
            return os.toByteArray();
        } finally {
            Util.closeQuietly(gos);
            Util.closeQuietly(os);
        }
    }

    private static byte[] compress(String string) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        GZIPOutputStream gos = new GZIPOutputStream(os);
        try {
            gos.write(string.getBytes());
            gos.close();
            gos = null;
            return os.toByteArray();
        } finally {
            if (gos != null) {
                gos.close();
            }
            os.close();
        }
    }

    private static String decompress(byte[] compressed) throws IOException {
        StringBuilder sb = new StringBuilder();
        ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(is, 1024);
        try {
            byte[] data = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = gis.read(data)) != -1) {
                // Uncompressed
                sb.append(new String(data, 0, bytesRead));
            }
        } finally {
            gis.close();
            is.close();
        }
        return sb.toString();
    }
}
