/*
 * Copies one file to another through NIO channels, closing both streams on every path.
 */
package com.mm.android.direct.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    /** Copies src to dst (replacing it) and returns the number of bytes copied. */
    public static long forTransfer(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        try {
            // Opening dst creates or truncates it; if this throws, the outer finally still closes
            // in.
            FileOutputStream out = new FileOutputStream(dst);
            try {
                FileChannel from = in.getChannel();
                FileChannel to = out.getChannel();
                long size = from.size();
                long done = 0;
                // transferTo may move fewer bytes than asked, so the loop resumes from done until
                // the size read at the start is reached.
                while (done < size) {
                    done += from.transferTo(done, size - done, to);
                }
                return done;
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
