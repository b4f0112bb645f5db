/*
 * Drives the send-text page through Robolectric against the test wave server held in server. Each
 * test opens the main activity, clicks across to the send page, clicks send, and then checks the
 * toast, the stored waves and the SENDING_FLAG preference. A successful send clears the text field
 * and stores exactly one wave holding the text. An empty message or a send already flagged in
 * progress stores nothing. A stopped server or one that answers 500 ends with the flag cleared.
 */
package com.mivario.waveit;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.mivario.waveit.models.WaveDTO;
import com.sun.net.httpserver.HttpServer;
import com.mivario.waveit.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SendTextFragmentTest extends AppTestBase {
    private MainActivity main;
    private EditText message;
    private SharedPreferences preferences;

    @Before
    public void openSendPage() {
        main = openMain();
        // The setup reaches the send page by clicking the listen page's right arrow, so
        // sendText_edit_text is looked up only after that click.
        main.findViewById(R.id.listen_imageButton_rightArrow).performClick();
        message = main.findViewById(R.id.sendText_edit_text);
        preferences = main.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void sendsTheTextAndPlaysItsCode() throws Exception {
        message.setText("Hello there");
        main.findViewById(R.id.sendText_button_sendWave).performClick();
        // The send does not finish within the click, so nothing is checked until the success toast
        // shows.
        await(0, () -> "Wave sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", message.getText().toString());
        assertEquals(1, server.waves.size());
        WaveDTO wave = server.waves.values().iterator().next();
        assertEquals("Hello there", wave.getText());
        // The flag is still true after the upload: it clears only once the wave's code has been
        // played, as the next two assertions show.
        assertTrue(preferences.getBoolean(Constants.SENDING_FLAG, false));

        assertEquals(wave.getCode(), playedCode());
        assertFalse(preferences.getBoolean(Constants.SENDING_FLAG, true));
    }

    @Test
    public void sendsNoEmptyTextNorTwoWavesAtOnce() {
        main.findViewById(R.id.sendText_button_sendWave).performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());

        // Setting SENDING_FLAG by hand imitates a send in progress, so the second click is refused
        // with a toast and no wave reaches the server.
        preferences.edit().putBoolean(Constants.SENDING_FLAG, true).apply();
        message.setText("Hello there");
        main.findViewById(R.id.sendText_button_sendWave).performClick();
        assertEquals("A Wave is already being sent", ShadowToast.getTextOfLatestToast());
        assertTrue(server.waves.isEmpty());
    }

    @Test
    public void anUnreachableOrRefusingServerFailsTheSend() throws Exception {
        server.stop();
        assertSendFails();

        // A second HttpServer binds the port taken from BASE_URL and answers 500 with no body on
        // every path. This covers a server that is reachable but refuses the send. stop(0) in
        // finally frees the port even when the assertion fails.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Constants.BASE_URL).getPort()), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        try {
            assertSendFails();
        } finally {
            refusing.stop(0);
        }
    }

    private void assertSendFails() throws InterruptedException {
        // reset drops earlier toasts so the await can only match a toast from this attempt. Either
        // failure must leave SENDING_FLAG false.
        ShadowToast.reset();
        message.setText("Hello there");
        main.findViewById(R.id.sendText_button_sendWave).performClick();
        await(0, () -> "Failed to send Wave".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preferences.getBoolean(Constants.SENDING_FLAG, true));
    }
}
