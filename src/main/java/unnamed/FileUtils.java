/*
 * Reads and writes whole files as UTF-8 text without letting exceptions escape: a read failure
 * gives null and a write failure is only logged.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Reads and writes whole UTF-8 text files.
 */
public class FileUtils {

    /**
     * Null when the file can't be read.
     */
    public static String readFile(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeFile(String path, String text) {
        // FileOutputStream truncates an existing file first, so a write that fails partway can
        // leave it shorter than before.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
