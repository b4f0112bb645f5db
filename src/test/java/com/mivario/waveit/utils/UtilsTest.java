/*
 * Checks four Utils helpers against fixed inputs: random note codes, download destination paths,
 * file extensions, and case-insensitive name lookup in RowItem lists.
 */
package com.mivario.waveit.utils;

import android.os.Environment;

import com.mivario.waveit.AppTestBase;
import com.mivario.waveit.models.RowItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends AppTestBase {

    @Test
    public void codesAreSixNotesWithNoNoteTwiceInARow() {
        // generateCode is random, so 1000 codes are drawn. Each must be six characters long, with
        // every character in Constants.noteList and none equal to the one before it.
        for (int i = 0; i < 1000; i++) {
            String code = Utils.generateCode();
            assertEquals(6, code.length());
            for (int j = 0; j < 6; j++) {
                assertTrue(Constants.noteList.contains(code.substring(j, j + 1)));
                assertTrue(j == 0 || code.charAt(j) != code.charAt(j - 1));
            }
        }
    }

    @Test
    public void destinationsStayInsideDownloads() {
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        // A plain name lands in the public Downloads folder. ../a.txt leaves it, and
        // ../DownloadX/a.txt shares the Downloads prefix without being inside it, so both give
        // null in their own positions and the output stays aligned with the input. A null list
        // gives null.
        assertEquals(Arrays.asList(downloads + "/a.txt", null, null),
                Utils.getDestPaths(Arrays.asList("a.txt", "../a.txt", "../DownloadX/a.txt")));
        assertNull(Utils.getDestPaths(null));
    }

    @Test
    public void fileExtensionsComeAfterTheLastSeparator() {
        // The dot in dir.v2 must not count, because only a dot after the last separator starts an
        // extension. A backslash also counts as a separator, so C:\dir.v2\photo gives an empty
        // extension. A null path gives null.
        assertEquals("png", Utils.getFileExtension("/sdcard/dir.v2/photo.png"));
        assertEquals("", Utils.getFileExtension("/sdcard/dir.v2/photo"));
        assertEquals("", Utils.getFileExtension("C:\\dir.v2\\photo"));
        assertNull(Utils.getFileExtension(null));
    }

    @Test
    public void rowItemsMatchNamesIgnoringCase() {
        assertTrue(Utils.rowItemsContains(Collections.singletonList(new RowItem("Photo.PNG", "/x")), "photo.png"));
        assertFalse(Utils.rowItemsContains(Collections.singletonList(new RowItem("photo.png", "/x")), "photo.jpg"));
    }
}
