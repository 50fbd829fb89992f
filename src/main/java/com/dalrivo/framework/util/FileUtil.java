/*
 * Reads and writes whole files as strings; the File overloads pass the absolute path on to
 * readText or writeText. Reading goes through readStream, and each path method closes its streams
 * in finally.
 */
package com.dalrivo.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileUtil {

    public static String readText(String path) throws FileNotFoundException {
        FileInputStream fis = null;
        try {
            // A missing file surfaces as FileNotFoundException; read errors after opening are
            // printed and swallowed by readStream.
            return readStream((fis = new FileInputStream(path)));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static String readFile(File file) throws FileNotFoundException {
        return readText(file.getAbsolutePath());
    }

    public static void writeFile(File file, String text) {
        writeText(file.getAbsolutePath(), text);
    }

    public static void writeText(String path, String value) {
        FileOutputStream fos = null;
        DataOutputStream dos = null;
        try {
            fos = new FileOutputStream(path);
            dos = new DataOutputStream(fos);
            // writeBytes emits one byte per char, its low eight bits, and FileOutputStream
            // replaces any existing content. I/O errors are printed, not thrown.
            dos.writeBytes(value);
            dos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    /* ignore */
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ioe) {
                    /* ignore */
                }
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read signals end of stream, then decodes with the default
     * charset; on an IOException the bytes read so far are returned. The caller keeps ownership
     * and must close the stream.
     */
    public static String readStream(InputStream in) {
        int n;
        byte[] tmp = new byte[4096];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while ((n = in.read(tmp)) > 0) {
                baos.write(tmp, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toString();
    }
}
