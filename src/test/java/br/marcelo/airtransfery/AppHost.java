package br.marcelo.airtransfery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, as a phone would:
 * mvn -B test -Dtest=AppHost [-Dstorage=DIR] [-Dseconds=N] [-Dsend=FILE -Dhost=ADDRESS]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String storage = System.getProperty("storage");
        // Without -Dstorage, every run starts from a fresh, empty temporary folder.
        MainActivity activity = start(storage == null ? Files.createTempDirectory("storage") : Files.createDirectories(Paths.get(storage)));
        System.out.println("storage: " + Environment.getExternalStorageDirectory());
        String send = System.getProperty("send");
        if (send != null) {
            pickAndSend(activity, Uri.fromFile(new File(send)), System.getProperty("host"));
        }
        // Keeps the app alive for -Dseconds, 120 by default, so outside clients can use its
        // servers meanwhile.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 120);
        while (System.currentTimeMillis() < end) {
            idle(50);
        }
        System.out.println("log:\n" + ((TextView) activity.findViewById(R.id.log)).getText());
    }

    /** External storage and its public folders are one folder, as on a phone. */
    static MainActivity start(Path storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the address, clicks the Send tile and answers the phone's file picker with the uri. */
    static void pickAndSend(MainActivity activity, Uri picked, String host) {
        ((EditText) activity.findViewById(R.id.address)).setText(host);
        ((ViewGroup) activity.findViewById(R.id.grid)).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Consumes the picker intent that the click started; it fails if the click started
        // nothing.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Runs what other threads posted to the main looper, then lets them go on. */
    static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Looper time and wall time both move on by millis, so timeouts on either side keep pace.
        Thread.sleep(millis);
    }
}
