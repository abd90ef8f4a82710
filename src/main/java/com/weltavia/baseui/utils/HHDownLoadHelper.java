/*
 * Fetches a URL into a ".tmp" file next to the target and checks its size against the reported
 * content length. Only then does it delete the old file and rename the temporary one into place. A
 * bad status or a short transfer leaves the target file as it was.
 */
package com.weltavia.baseui.utils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HHDownLoadHelper {
    /**
     * Downloads url into the file at path, blocking; true when the whole file arrived.
     */
    public static boolean download(String url, String path) {
        File file = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            // Any status other than 200, redirects included, fails before either file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // On a read error this call logs and deletes its own partial file rather than
            // throwing, so the check below is what notices a broken transfer.
            HHFileUtils.writeFileFromInputStream(connection.getInputStream(), temp.getAbsolutePath());
            long length = connection.getContentLength();
            // getContentLength is -1 when the server sends no length; then only the temp file's
            // existence is checked.
            if (!temp.exists() || (length >= 0 && temp.length() != length)) {
                temp.delete();
                return false;
            }
            file.delete();
            return temp.renameTo(file);
        } catch (IOException e) {
            HHLog.i("HHDownLoadHelper", "download " + url + " failed: " + e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
