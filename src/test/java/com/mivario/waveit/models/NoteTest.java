/*
 * Checks how Note snaps a raw frequency: 1290 gives A at 1200, 1310 gives B and 3000 gives H. 1390
 * and 1410 give equal notes. Anything below 1100, including -1, gives Z with frequency -1.
 */
package com.mivario.waveit.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NoteTest {

    @Test
    public void rawFrequenciesSnapToTheNearestNote() {
        assertEquals("A", new Note(1290).getName());
        assertEquals(1200, new Note(1290).getFrequency());
        assertEquals("B", new Note(1310).getName());
        assertEquals("H", new Note(3000).getName());
        assertEquals(new Note(1390), new Note(1410));
    }

    @Test
    public void frequenciesBelowTheThresholdAreZ() {
        assertEquals("Z", new Note(1099).getName());
        assertEquals(-1, new Note(1099).getFrequency());
        assertEquals("A", new Note(1100).getName());
        assertEquals("Z", new Note(-1).getName());
    }
}
