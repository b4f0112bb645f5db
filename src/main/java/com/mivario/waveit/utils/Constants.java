/*
 * Shared constants: log tag, preference keys, server addresses, screen and request numbers, and
 * the note tables. Note snaps raw frequencies to freqNoteMap keys. Utils uses noteFreqMap to turn
 * letters into tone frequencies, and noteList to pick random letters for codes. The two maps are
 * kept as exact inverses.
 */
package com.mivario.waveit.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
    public static final String TAG = "WAVEIT";
    public static final String PREF_NAME = "data";
    public static final String FIRST_RUN_FLAG = "firstRun";

    public static final String LISTENING_FLAG = "listening";
    public static final String SENDING_FLAG = "sending";

    /**
     * Raw frequencies below this snap to -1 ("Z") in Note. The value 1100 lies 100 Hz, or half the
     * 200 Hz note spacing, below A at 1200.
     */
    public static final int FREQ_THRESHOLD = 1100;

    /**
     * The server addresses: the system properties waveit.baseUrl, waveit.uploadUrl and
     * waveit.downloadUrl, or these defaults.
     */
    public static final String BASE_URL = System.getProperty("waveit.baseUrl", "http://203.0.113.10:8080");
    public static final String BASE_UPLOAD_URL = System.getProperty("waveit.uploadUrl", "https://waves.example");
    public static final String BASE_DOWNLOAD_URL = System.getProperty("waveit.downloadUrl", "https://waves.example/wave/api/uploads/");

    public static final int SPLASH_DISPLAY_LENGTH = 1000;
    public static final int NUM_INTRO_PAGES = 3;
    public static final int NUM_MAIN_PAGES = 2;

    /**
     * Request codes, kept distinct so each result can be told apart.
     */
    public static final int PICK_FILE_REQUEST = 1;
    public static final int PICK_IMAGE_REQUEST = 2;

    /**
     * Maps frequency to letter. Any key added here becomes a candidate in Note's nearest-key
     * search.
     */
    public static final Map<Integer, String> freqNoteMap = new HashMap<>();
    public static final Map<String, Integer> noteFreqMap;

    static {
        // The -1 / "Z" pair is the below-threshold marker. It is absent from noteList, so
        // generated codes never contain "Z".
        freqNoteMap.put(-1, "Z");
        freqNoteMap.put(1200, "A");
        freqNoteMap.put(1400, "B");
        freqNoteMap.put(1600, "C");
        freqNoteMap.put(1800, "D");
        freqNoteMap.put(2000, "E");
        freqNoteMap.put(2200, "F");
        freqNoteMap.put(2400, "G");
        freqNoteMap.put(2600, "H");

        // Inverse of freqNoteMap. Utils.playSound looks up each message letter here, so every
        // letter it may receive must be a key.
        noteFreqMap = new HashMap<>();

        noteFreqMap.put("Z", -1);
        noteFreqMap.put("A", 1200);
        noteFreqMap.put("B", 1400);
        noteFreqMap.put("C", 1600);
        noteFreqMap.put("D", 1800);
        noteFreqMap.put("E", 2000);
        noteFreqMap.put("F", 2200);
        noteFreqMap.put("G", 2400);
        noteFreqMap.put("H", 2600);
    }

    /**
     * Utils.generateCode draws an index with nextInt(8), so this list must keep exactly eight
     * entries.
     */
    public static final List<String> noteList;

    static {
        noteList = new ArrayList<>();

        noteList.add("A");
        noteList.add("B");
        noteList.add("C");
        noteList.add("D");
        noteList.add("E");
        noteList.add("F");
        noteList.add("G");
        noteList.add("H");
    }
}
