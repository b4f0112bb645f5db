/*
 * Models one detected tone. The constructor snaps a raw frequency to the nearest key of
 * Constants.freqNoteMap, keeps that key as frequency and its letter as name, and also stores the
 * unsnapped input. Raw values below Constants.FREQ_THRESHOLD snap to -1, which maps to "Z".
 */
package com.mivario.waveit.models;

import com.mivario.waveit.utils.Constants;

import java.util.Objects;
import java.util.Set;

public class Note {
    private String name;
    private int frequency;

    public int getRawFrequency() {
        return rawFrequency;
    }

    public void setRawFrequency(int rawFrequency) {
        this.rawFrequency = rawFrequency;
    }

    /**
     * The unsnapped input frequency. It is not part of equals or hashCode.
     */
    private int rawFrequency;

    public Note(int rawFrequency) {
        this.name = frequencyToNote(rawFrequency);
        this.frequency = getClosestFrequency(rawFrequency);
        this.rawFrequency = rawFrequency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Note note = (Note) o;
        // Equality uses only the snapped frequency and the name, so Note(1290) equals Note(1180),
        // since both snap to 1200 "A".
        return frequency == note.frequency &&
                Objects.equals(name, note.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, frequency);
    }

    /**
     * Returns the map key with the smallest distance to the input. For example, 1290 is 90 from
     * 1200 and 110 from 1400, so the result is 1200. The comparison is strict, so on a tie such as
     * 1300 the key met first in the map's iteration wins.
     */
    private int getClosestFrequency(int frequency) {
        int newFreq = -1;

        // Below the threshold, the -1 marker is returned without searching.
        if (frequency < Constants.FREQ_THRESHOLD) {
            return newFreq;
        }

        final Set<Integer> keys = Constants.freqNoteMap.keySet();

        int minDiff = Integer.MAX_VALUE;
        for (int key : keys) {
            int diff = Math.abs(key - frequency);

            if (diff < minDiff) {
                newFreq = key;
                minDiff = diff;
            }
        }

        return newFreq;
    }

    private String frequencyToNote(int freq) {
        int closestFreq = getClosestFrequency(freq);
        return Constants.freqNoteMap.get(closestFreq);
    }

}
