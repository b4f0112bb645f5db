/*
 * Generates one tone's 16-bit samples on its own thread and plays them through a static
 * AudioTrack. stopTone can be called from any thread: it stops and releases that track and posts
 * the listener to the main looper. Both methods share audioTrack and stopped under the thread's
 * own monitor. A stop that comes before the track exists makes run return without building it, and
 * a second stopTone does nothing.
 */
package com.mivario.waveit.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one sine tone through an AudioTrack until stopTone(), which also hands the listener to the
 * main looper, so it runs after ZenTone.stop has cleared its running flag.
 */
public class PlayToneThread extends Thread {
    private static final int SAMPLE_RATE = 44100;

    private final int frequency;
    private final double seconds;
    private final float volume;
    private final ToneStoppedListener toneStoppedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioTrack audioTrack;
    private boolean stopped;

    public PlayToneThread(int frequency, double seconds, float volume, ToneStoppedListener toneStoppedListener) {
        this.frequency = frequency;
        this.seconds = seconds;
        this.volume = volume;
        this.toneStoppedListener = toneStoppedListener;
    }

    @Override
    public void run() {
        // 16-bit little-endian PCM, mono
        byte[] samples = new byte[(int) (seconds * SAMPLE_RATE) * 2];
        // Sample i has phase 2π·frequency·i/44100, scaled so that volume 1.0 peaks at
        // Short.MAX_VALUE; for example, 0.3 s gives 13230 samples in 26460 bytes.
        for (int i = 0; i < samples.length / 2; i++) {
            short sample = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * volume * Short.MAX_VALUE);
            samples[2 * i] = (byte) sample;
            samples[2 * i + 1] = (byte) (sample >> 8);
        }
        // The check runs under the same lock as stopTone, so a stop that lands while samples are
        // being built either sets stopped first or finds the track and releases it.
        synchronized (this) {
            if (stopped) {
                return;
            }
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, samples.length, AudioTrack.MODE_STATIC);
            audioTrack.write(samples, 0, samples.length);
            audioTrack.play();
        }
    }

    public synchronized void stopTone() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
        }
        // Posting rather than calling runs the listener on the main thread after stopTone has
        // returned.
        handler.post(toneStoppedListener::onToneStopped);
    }
}
