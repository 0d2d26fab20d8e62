/*
 * Reports a file's readable byte estimate via FileInputStream.available, returning 0 for a missing
 * file and closing the stream in every case.
 */
package cn.zaldanix.hd.utils;

import java.io.File;
import java.io.FileInputStream;

public final class FileUtil {

    public static long availableBytes(File file) throws Exception {
        if (!file.exists())
            return 0;
        FileInputStream in = new FileInputStream(file);
        try {
            return in.available();
        } finally {
            in.close();
        }
    }

}
