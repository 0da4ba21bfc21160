/*
 * Gives the app a UUID kept in a file named brareno.uuid in its files directory. getUuid checks
 * the app's own files first, then the same relative path under every installed app's data
 * directory, and generates a random value only when both fail. A copied or generated value is
 * written back locally, so later calls are served by the first step. getAloneUuid always returns a
 * fresh value and never reads or writes the file.
 */
package com.brareno.core.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.UUID;

class UuidManager {

    private static final String UUID_FILE_NAME = "brareno.uuid";

    /**
     * 임의로 Uuid 를 생성한다. <br/>
     * 파일에 uuid 가 저장되어 있다면 이를 읽어서 반환하고, <br/>
     * 그렇지 않다면 새로 생성해서 반환한다.
     */
    static String getUuid(Context ctx) {
        String uuid = null;

        // search uuid local file
        uuid = tryGetUuidFromAppContext(ctx);

        // search uuid file from other app context
        if (uuid == null) {
            // Runs only when the local file is missing or yields nothing; a copy found elsewhere
            // is saved locally by tryGetUuidFromOtherAppContext.
            uuid = tryGetUuidFromOtherAppContext(ctx);
        }

        // get random uuid
        if (uuid == null) {
            uuid = generateUuid();
            // Write errors are only logged, so if this fails the next call generates a different
            // UUID.
            writeUuidToFile(ctx, uuid);
            PPLog.d("pplus", "generate new uuid");
        }
        return uuid;
    }

    /**
     * 무조건 새로운 Uuid 를 생성한다. <br/>
     * 파일에 uuid 가 저장되어 있어도 이를 읽지 않고 새로 생성함. <br/>
     * 생성한 uuid 를 저장하지 않음.
     */
    static String getAloneUuid(Context ctx) {
        String uuid = null;

        // get random uuid
        uuid = generateUuid();
        PPLog.d("pplus", "generate new alone uuid:" + uuid);

        return uuid;
    }

    /**
     * Returns null when no app has the file or reading it throws; any Throwable is logged, not
     * raised.
     */
    private static String tryGetUuidFromOtherAppContext(Context ctx) {
        String uuid = null;
        File uuidFile = getFileFromDevice(ctx, UUID_FILE_NAME);
        if (uuidFile != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(uuidFile);
                uuid = readUuidFromInputStream(fis);
                PPLog.d("pplus", "got uuid from other app " + uuidFile.getAbsolutePath());
            } catch (Throwable t) {
                PPLog.w("pplus", t);
            } finally {
                Util.closeQuietly(fis);
            }
            // An empty file gives a null read, so nothing is copied and getUuid falls through to
            // generation.
            if (uuid != null) {
                writeUuidToFile(ctx, uuid);
            }
        }
        return uuid;
    }

    private static String tryGetUuidFromAppContext(Context ctx) {
        String uuid = null;
        InputStream is = null;
        try {
            // uuid 기존 파일 검색
            String[] files = ctx.fileList();
            if (files == null) {
                return null;
            }
            for (String file : files) {
                if (file.equals(UUID_FILE_NAME)) {
                    is = ctx.openFileInput(UUID_FILE_NAME);
                    uuid = readUuidFromInputStream(is);
                    PPLog.d("pplus", "got uuid from app local");
                    break;
                }
            }
        } catch (Throwable t) {
            PPLog.w("pplus", t);
        } finally {
            Util.closeQuietly(is);
        }
        return uuid;
    }

    static String readUuidFromInputStream(InputStream is) throws Exception {
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            // Only the first line is read; writeUuidToFile writes no newline, so it is the whole
            // value, and an empty file gives null.
            String uuid = br.readLine();
            return uuid;
        } catch (Exception e) {
            PPLog.w("pplus", "falied to read uuid content from input stream" + e);
            // Rethrown so the caller's catch logs it and leaves uuid null.
            throw e;
        } finally {
            Util.closeQuietly(br);
            Util.closeQuietly(isr);
        }
    }

    static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    static void writeUuidToFile(Context ctx, String uuid) {
        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        try {
            // The world-readable mode is what lets getFileFromDevice running in other apps open
            // this file.
            os = ctx.openFileOutput(UUID_FILE_NAME, Context.MODE_WORLD_READABLE);
            osw = new OutputStreamWriter(os, "utf-8");
            bw = new BufferedWriter(osw);
            bw.write(uuid);
        } catch (Exception e) {
            PPLog.w("pplus", "failed to write uuid to file:" + e);
        } finally {
            // Closed outermost first so the buffered text is flushed through to the file.
            Util.closeQuietly(bw);
            Util.closeQuietly(osw);
            Util.closeQuietly(os);
        }
    }

    public static void deleteUuidFile(Context ctx) {
        ctx.deleteFile(UUID_FILE_NAME);
    }

    // 다른 패키지에 저장된 파일을 검색한다. 시간이 많이 걸릴 수 있으므로 자주 사용하지 말 것.
    private static File getFileFromDevice(Context ctx, String fileName) {
        File file = null;

        // Strips dataDir from filesDir to get the relative part, e.g. /data/data/p and
        // /data/data/p/files give "/files", which is then joined to each app's dataDir.
        String fileDirName = ctx.getFilesDir().getAbsolutePath().substring(ctx.getApplicationInfo().dataDir.length());
        List<ApplicationInfo> packageList = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // Returns the first hit in PackageManager's listing order, which can be this app itself;
        // on a miss file is reset to null, so the loop ends with null.
        for (ApplicationInfo ai : packageList) {
            String appPackageBaseDir = ai.dataDir;
            file = new File(appPackageBaseDir + fileDirName, fileName);
            PPLog.d("pplus", "search file in " + appPackageBaseDir);
            if (file.exists()) {
                PPLog.d("pplus", "searched file in " + appPackageBaseDir);
                break;
            }
            file = null;
        }
        return file;
    }
}
