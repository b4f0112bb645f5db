/*
 * Asks ZenTone's shared instance for two tones back to back and checks that the second is dropped.
 * After tones fills and idle(300) passes, only 1200's stop callback has run and tones holds one
 * entry.
 */
package com.mivario.waveit.sound;

import com.mivario.waveit.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ZenToneTest extends AppTestBase {

    @Test
    public void aToneAskedForWhileOnePlaysIsDropped() throws Exception {
        List<Integer> stopped = new ArrayList<>();
        ZenTone.getInstance().generate(1200, 0.3, 0.8f, () -> stopped.add(1200));
        ZenTone.getInstance().generate(1400, 0.3, 0.8f, () -> stopped.add(1400));
        await(0, () -> !tones.isEmpty());
        idle(300);
        assertEquals(Collections.singletonList(1200), stopped);
        assertEquals(1, tones.size());
    }
}
