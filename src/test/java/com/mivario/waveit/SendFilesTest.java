/*
 * Before each test, opens the send page and writes a.png and b.png, holding alpha and beta, into
 * the cache directory. Each mode test first sends with nothing listed, then picks files through
 * the activity-result path that pick fakes, with repeated and unresolvable picks rejected.
 * assertSent then checks the list, the uploads, the server's record and the played code together.
 * The failure test stops the stub server before sending and expects the progress hidden and
 * SENDING_FLAG cleared.
 */
package com.mivario.waveit;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivario.waveit.models.RowItem;
import com.mivario.waveit.models.WaveDTO;
import com.mivario.waveit.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * The file and image modes of the send page.
 */
public class SendFilesTest extends AppTestBase {
    private MainActivity main;
    private File a;
    private File b;

    @Before
    public void openSendPage() throws Exception {
        main = openMain();
        main.findViewById(R.id.listen_imageButton_rightArrow).performClick();
        a = new File(main.getCacheDir(), "a.png");
        b = new File(main.getCacheDir(), "b.png");
        Files.write(a.toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "beta".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sendsFiles() throws Exception {
        click(R.id.sendText_imageButton_file);
        click(R.id.sendFile_button_sendWave);
        assertEquals("Please select a file", ShadowToast.getTextOfLatestToast());
        pick(R.id.sendFile_layout_addFile, Uri.fromFile(a), Uri.fromFile(b));
        // The toast shows that A.PNG from another directory counts as a.png already added, so the
        // name check ignores case and directory.
        pick(R.id.sendFile_layout_addFile, Uri.fromFile(new File("/elsewhere/A.PNG")));
        assertEquals("File already added", ShadowToast.getTextOfLatestToast());
        // A content Uri whose authority has no provider gives FilePath no path, which the app
        // reports as invalid.
        pick(R.id.sendFile_layout_addFile, Uri.parse("content://nowhere/1"));
        assertEquals("Invalid File", ShadowToast.getTextOfLatestToast());

        assertSent(R.id.sendFile_list_file, R.id.sendFile_button_sendWave, R.id.sendFile_progress_addFile);
    }

    @Test
    public void sendsImages() throws Exception {
        click(R.id.sendText_imageButton_image);
        click(R.id.sendImage_button_sendWave);
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
        // The image arrives as a MediaStore content Uri, as a gallery returns it, which FilePath
        // resolves through the data column.
        Uri image = mediaImage("a.png", "alpha");
        pick(R.id.sendImage_layout_addFile, image);
        pick(R.id.sendImage_layout_addFile, image);
        assertEquals("Image already added", ShadowToast.getTextOfLatestToast());
        // Image mode also accepts a plain file Uri, so b.png becomes the second row.
        pick(R.id.sendImage_layout_addFile, Uri.fromFile(b));
        pick(R.id.sendImage_layout_addFile, Uri.parse("content://nowhere/1"));
        assertEquals("Invalid Image", ShadowToast.getTextOfLatestToast());

        assertSent(R.id.sendImage_list_file, R.id.sendImage_button_sendWave, R.id.sendImage_progress_addFile);
    }

    @Test
    public void aFailedUploadFailsTheSend() throws Exception {
        click(R.id.sendText_imageButton_file);
        pick(R.id.sendFile_layout_addFile, Uri.fromFile(a));
        // With the server stopped, the upload fails; the SENDING_FLAG check uses true as its
        // default, so a missing flag also fails.
        server.stop();
        click(R.id.sendFile_button_sendWave);
        await(0, () -> "Failed to send Wave".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sendFile_progress_addFile).getVisibility());
        assertFalse(main.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.SENDING_FLAG, true));
    }

    /** Sends the two listed files, which the server then serves under the code that plays. */
    private void assertSent(int listId, int sendId, int progressId) throws Exception {
        ListAdapter rows = ((ListView) main.findViewById(listId)).getAdapter();
        // A TreeMap orders the rows by name, so the values come out as alpha then beta whatever
        // order the list shows.
        Map<String, String> listed = new TreeMap<>();
        for (int i = 0; i < rows.getCount(); i++) {
            RowItem row = (RowItem) rows.getItem(i);
            listed.put(row.getFileName(), contents(new File(row.getFilePath())));
        }
        assertEquals(Arrays.asList("alpha", "beta"), new ArrayList<>(listed.values()));

        click(sendId);
        await(0, () -> "Wave sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The send must register exactly one wave on the server.
        assertEquals(1, server.waves.size());
        WaveDTO wave = server.waves.values().iterator().next();
        Map<String, String> sent = new TreeMap<>();
        for (int i = 0; i < wave.getFileNames().size(); i++) {
            String name = wave.getFileNames().get(i);
            // Each name's URL is BASE_DOWNLOAD_URL plus that name, and downloading it must give
            // back the text of the file that was picked.
            assertEquals(Constants.BASE_DOWNLOAD_URL + name, wave.getFilePaths().get(i));
            Request download = new Request.Builder().url(wave.getFilePaths().get(i)).build();
            sent.put(name, new OkHttpClient().newCall(download).execute().body().string());
        }
        assertEquals(listed, sent);
        // A successful send empties the list and hides the progress.
        assertEquals(0, ((ListView) main.findViewById(listId)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, main.findViewById(progressId).getVisibility());
        // The six tones the app plays must sound the code that the server stored.
        assertEquals(wave.getCode(), playedCode());
    }

    /** Picks one Uri, or two, which arrive as clip data. */
    private void pick(int addId, Uri... uris) {
        click(addId);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // With one Uri, data carries it; with two, data is null and both go into clip data, the
        // first as a raw Uri item.
        Intent result = new Intent().setData(uris.length == 1 ? uris[0] : null);
        if (uris.length == 2) {
            result.setClipData(ClipData.newRawUri(null, uris[0]));
            result.getClipData().addItem(new ClipData.Item(uris[1]));
        }
        // The result goes back against the intent that the click started, as a picker would return
        // it.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result);
        shadowMainLooper().idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowMainLooper().idle();
    }
}
