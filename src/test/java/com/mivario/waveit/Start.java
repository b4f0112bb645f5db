package com.mivario.waveit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivario.waveit.server.WaveServer;
import com.mivario.waveit.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * Starts the app in its host here, Robolectric: runs the stub wave server where the server settings
 * point, launches the activity that the manifest marks MAIN/LAUNCHER and reports what it shows.
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        WaveServer server = new WaveServer(URI.create(Constants.BASE_URL).getPort());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Showing " + activity.getClass().getSimpleName() + ", server at " + Constants.BASE_URL);
        server.stop();
    }
}
