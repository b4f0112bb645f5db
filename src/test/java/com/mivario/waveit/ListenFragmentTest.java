/*
 * Tests the listen page end to end. MainActivity opens on this page, and the app's microphone
 * reads what AppTestBase.hear plays. A heard code is looked up on the stub server, and the WaveDTO
 * stored there decides whether a text dialog or a file list with downloads appears. The listening
 * state is read back from the preferences under Constants.PREF_NAME. The last test counts the
 * AudioRecords the app opened: a recreated activity must leave one recording, and a destroyed one
 * none.
 */
package com.mivario.waveit;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivario.waveit.models.RowItem;
import com.mivario.waveit.models.WaveDTO;
import com.mivario.waveit.requests.UploadRequestBuilder;
import com.mivario.waveit.utils.Constants;
import com.mivario.waveit.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class ListenFragmentTest extends AppTestBase {

    @Test
    public void listenAndStopSwitchTheListeningState() {
        MainActivity main = openMain();
        View listenLayout = main.findViewById(R.id.listen_layout_button);
        // These views show only while listening, so each switch checks all three.
        View[] listening = {main.findViewById(R.id.listen_text_listening),
                main.findViewById(R.id.listen_spinKit_listening), main.findViewById(R.id.listen_button_stop)};

        main.findViewById(R.id.listen_button_listen).performClick();
        assertEquals(View.GONE, listenLayout.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.listen_text_push).getVisibility());
        for (View view : listening) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // The default passed to getBoolean is the opposite of the expected value, so a missing key
        // fails the check as well.
        assertTrue(preferences(main).getBoolean(Constants.LISTENING_FLAG, false));

        main.findViewById(R.id.listen_button_stop).performClick();
        assertEquals(View.VISIBLE, listenLayout.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.listen_text_push).getVisibility());
        for (View view : listening) {
            assertEquals(View.GONE, view.getVisibility());
        }
        assertFalse(preferences(main).getBoolean(Constants.LISTENING_FLAG, true));
    }

    @Test
    public void hearsACodeAndShowsItsText() throws Exception {
        openMain();
        // A fresh code registered on the stub server; the app must hear it, fetch the wave and
        // show its text.
        String code = Utils.generateCode();
        WaveDTO wave = new WaveDTO();
        wave.setText("Hello there");
        server.waves.put(code, wave);

        hear(code);
        // hear feeds each note through seven reads of the microphone, so the dialog appears only
        // after several looper turns; await advances 50 ms of app time a turn, for five seconds at
        // most.
        await(50, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Incoming Wave", ((TextView) dialog.findViewById(R.id.dialog_text_title)).getText().toString());
        assertEquals("Hello there", ((TextView) dialog.findViewById(R.id.dialog_edit_message)).getText().toString());
        dialog.findViewById(R.id.dialog_button_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hearsNothingWhileSending() throws Exception {
        MainActivity main = openMain();
        // With SENDING_FLAG set, a heard code must raise no dialog, even after a further second of
        // app time.
        preferences(main).edit().putBoolean(Constants.SENDING_FLAG, true).apply();
        String code = Utils.generateCode();
        server.waves.put(code, new WaveDTO());

        hear(code);
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hearsACodeAndDownloadsItsFiles() throws Exception {
        openMain();
        String code = Utils.generateCode();
        WaveDTO wave = new WaveDTO();
        for (String name : new String[]{"a.txt", "b.txt"}) {
            // Each file is uploaded under its own name with that name as its bytes, so a.txt holds
            // "a.txt" and a download can be recognised by its text.
            RequestBody body = RequestBody.create(null, name.getBytes(StandardCharsets.UTF_8));
            UploadRequestBuilder.getUploadClient().uploadFile(MultipartBody.Part.createFormData("uploaded_file", name, body)).execute();
            wave.getFileNames().add(name);
            // The wave lists the download URL that the stub server serves for the uploaded name.
            wave.getFilePaths().add(Constants.BASE_DOWNLOAD_URL + name);
        }
        server.waves.put(code, wave);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        hear(code);
        await(50, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListAdapter files = ((ListView) dialog.findViewById(R.id.dialog_list_preview)).getAdapter();
        assertEquals(2, files.getCount());
        assertEquals("b.txt", ((RowItem) files.getItem(1)).getFileName());
        // Downloads finish in the background, so the test waits until both files in the public
        // Downloads directory hold their names; contents gives "" until a file can be read.
        await(0, () -> contents(new File(downloads, "a.txt")).equals("a.txt")
                && contents(new File(downloads, "b.txt")).equals("b.txt"));

        // After save, the downloaded file must still exist.
        dialog.findViewById(R.id.dialog_button_save).performClick();
        assertEquals("File successfully saved", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(new File(downloads, "a.txt").exists());
    }

    @Test
    public void discardDeletesTheDownloadedFiles() throws Exception {
        MainActivity main = openMain();
        // The dialog is built directly from two empty files in the cache directory, with null as
        // its third argument, so discard is tested without hearing a code.
        File a = new File(main.getCacheDir(), "a.txt");
        File b = new File(main.getCacheDir(), "b.txt");
        assertTrue(a.createNewFile() && b.createNewFile());
        CustomDialog dialog = new CustomDialog(main, Arrays.asList(
                new RowItem("a.txt", a.getPath()), new RowItem("b.txt", b.getPath())), null);
        dialog.show();

        dialog.findViewById(R.id.dialog_button_discard).performClick();
        assertEquals("File discarded", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists() || b.exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRecreatedViewListensAloneAndADestroyedOneStops() throws Exception {
        openMain();
        // The source provider adds each AudioRecord the app reads to microphones: one at start,
        // and a second once the recreated view starts.
        await(0, () -> microphones.size() == 1);
        mainController.recreate();
        await(0, () -> microphones.size() == 2);
        // Only the recreated view's microphone may still be recording.
        assertEquals(1, recording());

        mainController.pause().stop().destroy();
        assertEquals(0, recording());
        idle(1000);
        // Duration.ZERO here means that no task is left scheduled on the main looper after destroy
        // and a further second of idling.
        assertEquals(Duration.ZERO, shadowMainLooper().getNextScheduledTaskTime());
    }

    private long recording() {
        // Counts the opened AudioRecords that are still in RECORDSTATE_RECORDING.
        return microphones.stream().filter(microphone -> microphone.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING).count();
    }

    private static android.content.SharedPreferences preferences(MainActivity main) {
        // The preferences file where the tests read the listening and sending flags.
        return main.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }
}
