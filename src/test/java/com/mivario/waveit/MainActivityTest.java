/*
 * Checks MainActivity's two pages and the three modes of the send page. The right arrow moves the
 * ViewPager to SendFragment, whose child frame shows SendTextFragment first. Each row of switches
 * pairs a mode button with the left arrow of the mode that button opens, and shown gives the
 * fragment class expected after that first click. The left arrow returns the pager to page 0, and
 * setCurrentItem(1) brings it back for the next row.
 */
package com.mivario.waveit;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class MainActivityTest extends AppTestBase {
    private MainActivity main;

    @Test
    public void showsListenThenSendAndSwitchesTheSendModes() {
        main = openMain();
        ViewPager pager = main.findViewById(R.id.main_viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ListenFragment);
        SendFragment send = (SendFragment) main.getSupportFragmentManager().getFragments().get(1);

        click(R.id.listen_imageButton_rightArrow);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(send.getChildFragmentManager().findFragmentById(R.id.send_fragment_frame) instanceof SendTextFragment);

        int[][] switches = {
                {R.id.sendText_imageButton_file, R.id.sendFile_imageButton_leftArrow},
                {R.id.sendFile_imageButton_image, R.id.sendImage_imageButton_leftArrow},
                {R.id.sendImage_imageButton_file, R.id.sendFile_imageButton_leftArrow},
                {R.id.sendFile_imageButton_text, R.id.sendText_imageButton_leftArrow},
                {R.id.sendText_imageButton_image, R.id.sendImage_imageButton_leftArrow},
                {R.id.sendImage_imageButton_text, R.id.sendText_imageButton_leftArrow}};
        Class<?>[] shown = {SendFileFragment.class, SendImageFragment.class, SendFileFragment.class,
                SendTextFragment.class, SendImageFragment.class, SendTextFragment.class};
        // The six rows cover each ordered pair of the three modes once: text to file, file to
        // image, image to file, file to text, text to image, image to text.
        for (int i = 0; i < switches.length; i++) {
            click(switches[i][0]);
            Fragment mode = send.getChildFragmentManager().findFragmentById(R.id.send_fragment_frame);
            assertEquals(shown[i], mode.getClass());
            click(switches[i][1]);
            assertEquals(0, pager.getCurrentItem());
            pager.setCurrentItem(1);
        }

        // After recreate, the child manager must hold exactly one fragment.
        mainController.recreate();
        assertEquals(1, send.getChildFragmentManager().getFragments().size());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling the main looper lets work posted by the click finish before the next assertion.
        shadowMainLooper().idle();
    }
}
