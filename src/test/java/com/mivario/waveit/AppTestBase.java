package com.mivario.waveit;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivario.waveit.models.Note;
import com.mivario.waveit.server.WaveServer;
import com.mivario.waveit.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * The app as its tests meet it: the stub wave server where the settings point, a microphone that
 * the tests feed, and the tones that the app plays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private final SynchronousQueue<byte[]> heard = new SynchronousQueue<>();
    private volatile boolean microphoneOff;
    /** Each AudioRecord that the app has read. */
    protected final Set<AudioRecord> microphones = ConcurrentHashMap.newKeySet();
    protected ActivityController<MainActivity> mainController;
    protected final List<byte[]> tones = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener toneListener = (track, data, format) -> tones.add(data);
    protected WaveServer server;

    @Before
    public void startServer() throws IOException {
        server = new WaveServer(URI.create(Constants.BASE_URL).getPort());
        ShadowAudioRecord.setSourceProvider(record -> {
            microphones.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                    return read(record, audioData, offsetInBytes);
                }
            };
        });
        ShadowAudioTrack.addAudioDataListener(toneListener);
    }

    @After
    public void stopServer() {
        server.stop();
        microphoneOff = true;
        ShadowAudioTrack.removeAudioDataListener(toneListener);
    }

    /** Starts the app at its launcher and passes the intro with both permissions granted. */
    protected MainActivity openMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_button_next).performClick();
        intro.findViewById(R.id.intro_button_next).performClick();
        intro.findViewById(R.id.intro_button_check).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    /** Runs the main looper through ms of the app's time. */
    protected static void idle(long ms) {
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, stepMs of the app's time a turn, until the condition holds: five seconds at most. */
    protected static void await(long stepMs, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(stepMs);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the app play a code's six tones of 0.3 s, and gives the notes they sound. */
    protected String playedCode() throws InterruptedException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            int played = i;
            await(0, () -> tones.size() > played);
            byte[] tone = tones.get(i);
            int crossings = 0;
            for (int j = 2; j < tone.length; j += 2) {
                crossings += (short) ((tone[j + 1] << 8) | (tone[j] & 0xff)) >= 0
                        != (short) ((tone[j - 1] << 8) | (tone[j - 2] & 0xff)) >= 0 ? 1 : 0;
            }
            assertTrue(tone.length == 44100 * 3 / 10 * 2);
            code.append(new Note((int) (crossings / 2 / 0.3)).getName());
            idle(300);
        }
        return code.toString();
    }

    /** Adds an image holding text to the MediaStore, as a gallery would, and gives its content Uri. */
    protected static Uri mediaImage(String name, String text) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return uri;
    }

    /** The file's text, or "" while it can't be read. */
    protected static String contents(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Plays the code's notes to the microphone, seven reads of 1024 samples a note, in the app's time. */
    protected void hear(String code) throws InterruptedException {
        for (char note : (code + " ").toCharArray()) {
            int frequency = note == ' ' ? 0 : Constants.noteFreqMap.get(String.valueOf(note));
            for (int read = 0; read < 7; read++) {
                byte[] samples = new byte[2048];
                for (int i = 0; i < 1024; i++) {
                    short sample = (short) (Math.sin(2 * Math.PI * frequency * (read * 1024 + i) / 22050) * 20000);
                    samples[2 * i] = (byte) sample;
                    samples[2 * i + 1] = (byte) (sample >> 8);
                }
                heard.put(samples);
                idle(46);
            }
        }
    }

    /** Waits for what hear plays, as a microphone does while it records. */
    private int read(AudioRecord record, byte[] audioData, int offsetInBytes) {
        try {
            byte[] samples = null;
            while (samples == null && !microphoneOff && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                samples = heard.poll(10, TimeUnit.MILLISECONDS);
            }
            if (samples == null) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
            System.arraycopy(samples, 0, audioData, offsetInBytes, samples.length);
            return samples.length;
        } catch (InterruptedException e) {
            return AudioRecord.ERROR;
        }
    }
}
