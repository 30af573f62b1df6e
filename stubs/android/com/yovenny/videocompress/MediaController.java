/* Stand-in for VideoCompress's MediaController (com.yovenny.videocompress, not served by any registry).
   The real one re-encodes the video with the device's MediaCodec, which this host has not got; here the
   video is copied unchanged to the output path. Returns true when the copy was written. */
package com.yovenny.videocompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaController {

    private static volatile MediaController instance;

    public static MediaController getInstance() {
        if (instance == null) {
            synchronized (MediaController.class) {
                if (instance == null) {
                    instance = new MediaController();
                }
            }
        }
        return instance;
    }

    public boolean convertVideo(String sourcePath, String destinationPath) {
        if (sourcePath == null || destinationPath == null) {
            return false;
        }
        File source = new File(sourcePath);
        if (!source.isFile()) {
            return false;
        }
        File destination = new File(destinationPath);
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            destination.delete();
            return false;
        }
    }
}
