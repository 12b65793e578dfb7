/*
 * Downloads a URL over HTTP and streams the response body into a local file, returning a boolean
 * instead of throwing for I/O and URL errors. The connection is released in the finally block on
 * success and on each caught failure.
 */
package garvevio.growsafe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {
    private static final int  MEGABYTE = 1024 * 1024;

    /** Copies the file at fileUrl into directory; false when the download or the copy failed. */
    public static boolean downloadFile(String fileUrl, File directory) {
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();

            // The body is written to the File passed as directory itself, which is opened for
            // overwrite; both streams close when this block ends, even if a read or write throws.
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(directory)) {
                urlConnection.getContentLength();

                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // A read may fill only part of the one-megabyte buffer, so only the first
                // bufferLength bytes are written; the loop ends when read returns -1 at end of
                // stream.
                while((bufferLength = inputStream.read(buffer))>0 ){
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        // Reached only after one of the caught exceptions has been printed.
        return false;
    }
}
