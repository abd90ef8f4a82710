package com.weltavia.baseui.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HHFileUtils {
    /**
     * Copies the stream into the file at path (creating its folders) and closes the stream; a
     * failed copy is logged and its partial file is deleted.
     */
    public static void writeFileFromInputStream(InputStream is, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            HHLog.i("HHFileUtils", "write " + path + " failed: " + e);
            file.delete();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                is.close();
            } catch (IOException e) {
                HHLog.i("HHFileUtils", "close failed: " + e);
            }
        }
    }
}
