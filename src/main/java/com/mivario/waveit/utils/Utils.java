/*
 * Helpers for codes, file paths and sound. A code is a six-letter string of notes. playSound turns
 * each letter into a frequency and plays the letters one after another through ZenTone callbacks,
 * then clears the sending flag. getDestPaths resolves file names inside the public Downloads
 * directory, and downloadFiles pairs those paths with URLs by index, fetching each file on its own
 * thread.
 */
package com.mivario.waveit.utils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.mivario.waveit.models.RowItem;
import com.mivario.waveit.sound.ZenTone;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Utils {
    /**
     * Builds six letters from noteList with no letter directly repeated. A repeat is discarded and
     * redrawn, so a result looks like "ABACHD" and never "AAB..".
     */
    public static String generateCode() {
        String retVal = "";
        String prevNote = "";

        // Each note is one character, so a length of 6 means six notes.
        while (retVal.length() < 6) {
            Random rand = new Random();
            int n = rand.nextInt(8);

            String note = Constants.noteList.get(n);

            // check to avoid two repeating consecutive notes in code
            if (note.equals(prevNote)) {
                continue;
            }

            prevNote = note;
            retVal += note;
        }

        return retVal;
    }

    /**
     * Gets the extension of a file name, like "png" or "jpg".
     *
     * @param path file path; a dot before the last path separator is ignored
     * @return Extension without the dot("."); "" if there is no extension;
     * null if path was null.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }

        // For "a/b.tar.gz", lastSeparator is 1 and dot is 7, giving "gz". For "dir.x/file", the
        // dot lies before the separator, so the result is "".
        int lastSeparator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        if (lastSeparator > dot) {
            dot = -1;
        }
        return dot >= 0 ? path.substring(dot + 1) : "";
    }

    /**
     * Returns one entry per name, in the same order. An entry is null when the name resolves
     * outside Downloads, and downloadFiles skips those by index.
     */
    public static List<String> getDestPaths(List<String> fileNames) {
        if (fileNames == null) {
            return null;
        }

        List<String> destPaths = new ArrayList<>();
        for (String fileName : fileNames) {
            destPaths.add(resolveInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName));
        }

        return destPaths;
    }

    /**
     * Canonicalises both paths and requires the target to lie strictly below the base directory. A
     * name such as "../x" or an empty name therefore returns null, as does an IOException. On
     * success, the result joins the uncanonicalised base and the name with "/".
     */
    private static String resolveInDirectory(File baseDir, String fileName) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String destPath = new File(baseDir, fileName).getCanonicalPath();
            if (!destPath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return baseDir.toString() + "/" + fileName;
    }

    /**
     * Matches file names ignoring case; the list must not be null.
     */
    public static boolean rowItemsContains(List<RowItem> rowItemList, String fileName) {
        for (RowItem rowItem : rowItemList) {
            if (rowItem.getFileName().equalsIgnoreCase(fileName)) {
                return true;
            }
        }

        return false;
    }

    public static void deleteFiles(List<RowItem> rowItemList) {
        for (RowItem rowItem : rowItemList) {
            String filePath = rowItem.getFilePath();
            File fileToDelete = new File(filePath);
            // The boolean result of delete is not checked.
            fileToDelete.delete();
        }
    }

    /**
     * fileUrls and destPaths are parallel lists, so destPaths must be at least as long as
     * fileUrls. Each file downloads on its own thread, and the method returns at once without
     * waiting for them.
     */
    public static void downloadFiles(List<String> fileUrls, List<String> destPaths) {
        for (int i = 0; i < fileUrls.size(); i++) {
            final String fileUrl = fileUrls.get(i);
            final String destPath = destPaths.get(i);

            if (destPath == null) {
                Log.d(Constants.TAG, "File from " + fileUrl + " has no destination path");
                continue;
            }

            final Thread thread = new Thread(() -> {
                try {
                    final URL url = new URL(fileUrl);
                    final File file = new File(destPath);

                    final InputStream in = url.openConnection().getInputStream();
                    final BufferedInputStream inputStream = new BufferedInputStream(in);

                    // The whole body is read into memory before anything is written. A failure
                    // while reading therefore never creates the destination file.
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    final byte[] data = new byte[50];
                    int count;

                    while ((count = inputStream.read(data, 0, data.length)) != -1) {
                        outputStream.write(data, 0, count);
                    }
                    inputStream.close();

                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(outputStream.toByteArray());
                    }
                    Log.d(Constants.TAG, "File " + destPath + " downloaded from: " + fileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            thread.start();
        }
    }

    /**
     * Plays the first letter for 0.3 s and, when that tone stops, calls itself with the rest of
     * the message. For example, "AB" plays 1200 Hz, then "B" plays 1400 Hz, and then "" clears
     * SENDING_FLAG.
     */
    public static void playSound(String message, SharedPreferences sharedPreferences) {
        if (message.equals("")) {
            sharedPreferences.edit().putBoolean(Constants.SENDING_FLAG, false).apply();
            return;
        }

        String note = message.substring(0, 1);

        // A letter missing from noteFreqMap yields null, and unboxing it to int throws, so
        // messages may contain only the map's letters. "Z" gives -1.
        int frequency = Constants.noteFreqMap.get(note);
        float volume = 0.8f;
        double timeInSecs = 0.3;

        ZenTone.getInstance().generate(frequency, timeInSecs, volume, () -> playSound(message.substring(1), sharedPreferences));
    }
}
