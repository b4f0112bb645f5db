/*
 * Plays at most one tone at a time through a single shared instance. generate starts a
 * PlayToneThread for the requested frequency, volume and length, and marks the player busy. A
 * delayed stop then ends the tone after the given duration. isThreadRunning and playToneThread are
 * the shared state that stop clears, so the next generate can start a new tone.
 */
package com.mivario.waveit.sound;

import android.os.Handler;

public class ZenTone {
    private static final ZenTone INSTANCE = new ZenTone();

    private PlayToneThread playToneThread;

    private boolean isThreadRunning = false;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates this
     * instance, so the delayed stop runs on that thread.
     */
    private final Handler stopHandler = new Handler();

    private ZenTone() {
    }

    public static ZenTone getInstance() {
        return INSTANCE;
    }

    public void generate(int frequencyOfTone, double numberOfSeconds, float volume, ToneStoppedListener toneStoppedListener) {

        // While a tone is playing, further generate calls are dropped, not queued.
        if (!isThreadRunning) {
            stop();
            playToneThread = new PlayToneThread(frequencyOfTone, numberOfSeconds, volume, toneStoppedListener);
            playToneThread.start();
            isThreadRunning = true;
            // The delay is the tone length in milliseconds; for example, 0.3 s becomes 300 ms.
            stopHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZenTone.this.stop();
                }
            }, (long) (numberOfSeconds * 1000));
        }

    }

    /**
     * Stops and interrupts any current tone thread and clears the busy flag. It does nothing when
     * no thread exists, so repeated calls are harmless.
     */
    public void stop() {
        if (playToneThread != null) {
            playToneThread.stopTone();
            playToneThread.interrupt();
            playToneThread = null;
            isThreadRunning = false;
        }
    }
}
