/*
 * Static helpers for whole-file byte reads and writes and for the SDK's storage folder. Failures
 * come back as null or false, and IO errors are logged through MRGSLog, so callers check the
 * result instead of catching. getPastboardPath depends on MRGService.getAppContext() giving a
 * context, and it creates the "mrgs" folder the first time it is needed.
 */
package games.my.mrgs.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

public final class MRGSFileManager {

    private MRGSFileManager() {
    }

    /**
     * The bytes of the file, or null when it is missing or unreadable.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        // A missing path and a directory both fail this check, so either gives null without a log
        // line.
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't read " + path + ": " + e);
            return null;
        }
    }

    public static boolean writeFile(byte[] data, String path) {
        if (data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A missing parent folder is created first, and if that fails nothing is written; a bare
        // file name has no parent and is written relative to the working directory.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            MRGSLog.error("MRGSFileManager couldn't write " + path + ": " + e);
            return false;
        }
    }

    /**
     * The SDK's folder under the application's files dir, ending in "/".
     */
    public static String getPastboardPath() {
        File dir = new File(MRGService.getAppContext().getFilesDir(), "mrgs");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}
