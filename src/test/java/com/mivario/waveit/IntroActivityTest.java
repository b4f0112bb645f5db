/*
 * Drives IntroActivity through its three pages and its permission check. Next moves the ViewPager,
 * and the last page swaps next for check. Check requests RECORD_AUDIO and WRITE_EXTERNAL_STORAGE.
 * The outcome of that request is fed straight to onRequestPermissionsResult: a denial only toasts,
 * while a grant starts MainActivity and finishes the intro. A second test takes the path where
 * nothing needs requesting.
 */
package com.mivario.waveit;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroActivityTest extends AppTestBase {

    @Test
    public void pagesThroughTheIntroAndAsksForPermissions() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_viewPager);
        View next = intro.findViewById(R.id.intro_button_next);
        View check = intro.findViewById(R.id.intro_button_check);
        assertEquals(0, pager.getCurrentItem());
        // Fragment 0 in the manager is the first page's fragment.
        assertTrue(intro.getSupportFragmentManager().getFragments().get(0) instanceof Intro1Fragment);

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        // Page 2 is the last, so next hides and check shows.
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, check.getVisibility());

        check.performClick();
        String[] permissions = {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(permissions, shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        shadowOf(intro).getNextStartedActivity(); // the request itself

        int denied = PackageManager.PERMISSION_DENIED;
        // With both permissions denied, the intro must toast, start nothing and stay open.
        intro.onRequestPermissionsResult(1, permissions, new int[]{denied, denied});
        assertEquals("Permissions denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());

        int granted = PackageManager.PERMISSION_GRANTED;
        // The same call with both granted toasts, starts MainActivity and finishes the intro.
        intro.onRequestPermissionsResult(1, permissions, new int[]{granted, granted});
        assertEquals("Permissions granted", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void checkWithPermissionsGrantedOrBelowApi23OpensTheMainScreen() {
        // openMain grants both permissions to the application, so the new intro's check has
        // nothing to request.
        openMain();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so the real value is put back in finally; otherwise it would
        // stay 22 for whatever runs after this click.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            intro.findViewById(R.id.intro_button_check).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
