/*
 * Checks FilePath.getPath on three kinds of Uri. A file Uri gives its own path. A media-store
 * content Uri resolves to a file holding the inserted content, while an unknown authority gives
 * null. An external-storage document on primary maps under the external storage directory, while
 * one with another volume id gives null.
 */
package com.mivario.waveit.models;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.mivario.waveit.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FilePathTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileUrisGiveTheirPath() {
        assertEquals("/sdcard/Download/a.txt", FilePath.getPath(context, Uri.fromFile(new File("/sdcard/Download/a.txt"))));
    }

    @Test
    public void contentUrisGiveTheirDataColumn() throws Exception {
        assertEquals("alpha", contents(new File(FilePath.getPath(context, mediaImage("a.png", "alpha")))));
        assertNull(FilePath.getPath(context, Uri.parse("content://nowhere/1")));
    }

    @Test
    public void externalStorageDocumentsGiveTheirFile() {
        String documents = "content://com.android.externalstorage.documents/document/";
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.txt",
                FilePath.getPath(context, Uri.parse(documents + "primary%3ADownload%2Fa.txt")));
        assertNull(FilePath.getPath(context, Uri.parse(documents + "1A2B-3C4D%3Aa.txt")));
    }
}
