/*
 * Helpers for files on external storage and in the app's assets: creating the photo and avatar
 * folders, reading files and streams as text, saving and loading bitmaps, listing, copying,
 * renaming and deleting files. Bitmap loading first reads only the image bounds, then picks a
 * power-of-two sample size, then decodes a second time. Most methods catch I/O errors, log them
 * and return an empty string, null or false. copyFile and readFileAsString are the exceptions:
 * they throw errors to the caller.
 */
package com.ralnetra.haoyun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    private static final String PHOTO_PATH = "/sdcard/haoyun/photo/";
    private static final String AVATAR_PATH = "/sdcard/haoyun/avatar/";
    public static final String SEPERATOR = "@";
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * The folder is created on first use, but the path is returned even if mkdirs fails.
     */
    public static String getPhotoPath() {
        File folder = new File(PHOTO_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return PHOTO_PATH;
    }

    public static String getAvatarPath() {
        File folder = new File(AVATAR_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return AVATAR_PATH;
    }

    public static String readAsString(Context context, String fileName) {
        String s = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            s = readAsString(is);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
        return s;
    }

    /**
     * The stream is read one byte at a time until -1. It is decoded with the platform default
     * charset and is left open for the caller to close.
     */
    public static String readAsString(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return "";
        }
    }

    /**
     * This hands the asset stream to readAsBitmap(InputStream), which calls reset on it and closes
     * it.
     */
    public static Bitmap readAsBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            bitmap = readAsBitmap(context.getAssets().open(fileName));
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, String filename) {
        return saveBitmap(bitmap, new File(path, filename));
    }

    public static boolean saveBitmap(Bitmap bitmap, String filename) {
        return saveBitmap(bitmap, new File(filename));
    }

    /**
     * Writes a JPEG at quality 100. It returns the result of compress, or false when the file
     * cannot be opened for writing.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The list holds the entries in the reverse of the order that listFiles returns. If the path
     * is not a readable directory, listFiles gives null and the list is empty.
     */
    public static List<File> readAllFilesInPath(String path) {
        File[] files = new File(path).listFiles();
        List<File> fileList = new ArrayList<File>();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                fileList.add(files[i]);
            }
        }
        return fileList;
    }

    public static List<String> listFiles(String path) {
        List<String> fileList = new ArrayList<String>();
        File folder = new File(path);
        if (!folder.exists()) {
            return fileList;
        }
        String[] files = folder.list();
        if (files == null) {
            return fileList;
        }
        // Names are sorted lexicographically, so "10.jpg" comes before "2.jpg".
        Arrays.sort(files);
        for (String file : files) {
            fileList.add(file);
        }
        return fileList;
    }

    public static Bitmap readAsBitmap(String fileName) {
        return readAsBitmap(new File(fileName));
    }

    public static Bitmap readAsBitmap(String path, String fileName) {
        return readAsBitmap(new File(path, fileName));
    }

    public static Bitmap readAsBitmap(File file) {
        Bitmap bitmap = null;
        if (file != null && file.exists()) {
            FileInputStream fis = null;
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, o);
                int scale = 1;
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                // The loop halves the size while both halves stay at least 300 px. For 1600x1200
                // it goes to 800x600 and then 400x300, and stops at scale 4 because 200 < 300. If
                // the bounds could not be read, outWidth is -1 and the scale stays 1.
                while (true) {
                    if (width_tmp / 2 < 300 || height_tmp / 2 < 300)
                        break;
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                // A second stream is opened because the bounds pass consumed the first; the
                // first is closed here and the second in finally.
                fis.close();
                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis, null, o2);

            } catch (IOException e) {
                Log.e(TAG, "Bitmap file not found, reading failed. ", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e(TAG, "releasing file input stream, shouldn't get here");
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads a Bitmap from an InputStream
     *
     * @return Bitmap from the input stream, null when error occurs
     */
    public static Bitmap readAsBitmap(InputStream is) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);
            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            while (true) {
                if (width_tmp / 2 < 300 || height_tmp / 2 < 300)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // The bounds pass read the stream: rewind it before the picture is decoded.
            is.reset();
            return BitmapFactory.decodeStream(is, null, o2);
        } catch (IOException e) {
            Log.e(TAG, "", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "releasing file input stream, shouldn't get here");
                }
            }
        }
    }

    /**
     * dirPath is the full path of the destination file, not a folder. An existing file there is
     * deleted and recreated. Each pass reads all remaining bytes into one direct buffer sized to
     * what is left, then forces the bytes to disk.
     */
    public static void copyFile(File srcFile, String dirPath) throws Exception {
        FileInputStream in = new FileInputStream(srcFile);
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.createNewFile();
        } else {
            dirFile.delete();
            dirFile.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(dirFile);
        FileChannel inChannel = in.getChannel();
        FileChannel outChannel = out.getChannel();
        while (inChannel.position() != inChannel.size()) {
            int length = (int) (inChannel.size() - inChannel.position());
            ByteBuffer buffer = ByteBuffer.allocateDirect(length);
            inChannel.read(buffer);
            buffer.flip();
            outChannel.write(buffer);
            outChannel.force(false);
        }
        inChannel.close();
        outChannel.close();
    }

    /**
     * Copies a file "srcName" to another file "destName"
     *
     * @param srcName  : the path of the source file
     * @param destName : the target destination path
     */
    public static void copy(String srcName, String destName) {
        FileChannel inChannel = null, outChannel = null;
        try {
            FileInputStream in = new FileInputStream(srcName);
            inChannel = in.getChannel();
            FileOutputStream out = new FileOutputStream(destName);
            outChannel = out.getChannel();
            // Being a do-while, this makes at least one pass even when the source is empty; that
            // pass uses a zero-length buffer. If the destination already exists, FileOutputStream
            // truncates it.
            do {
                int length = (int) (inChannel.size() - inChannel.position());
                ByteBuffer buffer = ByteBuffer.allocateDirect(length);
                inChannel.read(buffer);
                buffer.flip();
                outChannel.write(buffer);
                outChannel.force(false);
            } while (inChannel.position() < inChannel.size());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "copy file", e);
        } catch (IOException e) {
            Log.e(TAG, "copy file", e);
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close file channel after copy file", e);
            }
        }
    }

    /**
     * Renames a file
     * You can use File.renameTo directly
     *
     * @param file : the File return value is the same as File.renameTo
     * @param name : file name with extension
     * @return if renameTo returns true this return value returns the new File,
     * otherwise, it returns the original File
     */
    public static File rename(File file, String name) {
        // Takes the parent directory as everything before the last backslash or, if there is none,
        // before the last slash, so the file keeps its directory and gets only a new name.
        String path = file.getAbsolutePath();
        int position = path.lastIndexOf("\\");
        if (position == -1) {
            position = path.lastIndexOf("/");
        }
        path = path.substring(0, position);
        File newFile = new File(path, name);

        return file.renameTo(newFile) ? newFile : file;
    }

    public static boolean rename(String path, String oldName, String newName) {
        File file = new File(path, oldName);
        // Returns false without trying when the source file does not exist.
        return file.exists() ? file.renameTo(new File(path, newName)) : false;
    }

    /**
     * Deletes a file
     * You can use File.delete directly
     *
     * @return return value is the same as File.delete
     */
    public static boolean delete(String path, String filename) {
        return delete(new File(path, filename));
    }

    public static boolean delete(String filename) {
        return delete(new File(filename));
    }

    /**
     * A null or missing file gives false rather than an exception.
     */
    public static boolean delete(File file) {
        if (file != null && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Line breaks are dropped, so lines are concatenated.
     */
    public static String readFileAsString(String fileName) throws IOException {
        // Uses the platform default charset. Errors propagate to the caller.
        BufferedReader buffer = new BufferedReader(new InputStreamReader(
                new FileInputStream(fileName)));
        StringBuffer sb = new StringBuffer();
        String s = buffer.readLine();
        while (s != null) {
            sb.append((s));
            s = buffer.readLine();
        }
        buffer.close();
        return sb.toString();
    }
}
