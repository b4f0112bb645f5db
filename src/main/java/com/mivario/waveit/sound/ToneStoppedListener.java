/*
 * Callback handed with each tone to ZenTone.generate; Utils.playSound supplies one that plays the
 * rest of its message.
 */
package com.mivario.waveit.sound;

public interface ToneStoppedListener {
    void onToneStopped();
}
