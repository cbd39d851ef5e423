/*
 * Runs the main screen of a file transfer app, sends a picked file to a typed address, and holds
 * helpers that background threads call. onCreate builds one Send tile that opens the system
 * content picker, and constructs the FileServer. onActivityResult hands the picked uri and the
 * address to a SendFileTask on a new thread. Worker threads report back through showStatus,
 * hideProgress and appendLog, which post to the UI thread. Received files are placed with
 * directoryFor, uniqueFile and scanMediaFile. The static instance must be set by onCreate before
 * any static helper runs, because those helpers dereference it directly.
 */
package br.marcelo.airtransfery;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.milelia.menu.ListItemView;
import com.milelia.menu.ModalPopup;
import com.milelia.menu.ThemedTextView;
import com.milelia.menu.UiMetrics;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {
    public static MainActivity instance;
    static int itemSize;
    int screenWidth;
    int screenHeight;

    ViewGroup container;
    EditText addressView;
    TextView logView;
    ModalPopup progressPopup;
    ThemedTextView progressView;

    /**
     * The flag is volatile, so a write made on one thread is seen by a reader on another thread
     * without locking.
     */
    static final class DownloadToken {
        volatile boolean cancelled;
    }

    /**
     * Builds views, so it must run on the UI thread. The popup and text view it stores are what
     * showStatus and hideProgress later act on; before it has run, their null checks make those
     * calls do nothing.
     */
    static final class ShowSendingTask implements Runnable {
        final MainActivity activity;
        final String filename;

        ShowSendingTask(MainActivity activity, String filename) {
            this.activity = activity;
            this.filename = filename;
        }

        @Override
        public final void run() {
            ModalPopup popup = new ModalPopup(activity);
            LinearLayout content = new LinearLayout(activity);
            ThemedTextView textView = new ThemedTextView(activity);
            textView.setText(filename);
            content.addView(textView);
            int spacing = UiMetrics.spacingLarge;
            content.setPadding(spacing, spacing, spacing, spacing);
            popup.addRow(new ListItemView(content, activity));
            popup.setPopupWidth(250);
            popup.setPopupHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.attachTo(activity.container);
            activity.progressPopup = popup;
            activity.progressView = textView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else so that appendLog and scanMediaFile, which read this static
        // without a null check, can reach the activity.
        instance = this;
        super.onCreate(savedInstanceState);
        // Runs before the tile below is built, because the tile reads UiMetrics.iconFont.
        UiMetrics.init(this);
        com.google.android.gms.ads.i.a(this, getString(R.string.ads_app_id));
        setContentView(R.layout.activity_main);
        container = (ViewGroup) findViewById(R.id.container);
        addressView = (EditText) findViewById(R.id.address);
        logView = (TextView) findViewById(R.id.log);

        TouchLayout sendTile = new TouchLayout(this);
        sendTile.setOrientation(LinearLayout.VERTICAL);
        sendTile.setGravity(Gravity.CENTER);
        sendTile.setBackgroundResource(R.drawable.pressed_effect);
        ThemedTextView glyph = new ThemedTextView(this);
        glyph.setTypeface(UiMetrics.iconFont);
        glyph.setText("\uE2C6");
        glyph.setTextSize(40);
        sendTile.addView(glyph);
        ThemedTextView label = new ThemedTextView(this);
        label.setText(R.string.send);
        sendTile.addView(label);
        sendTile.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Any MIME type may be picked. onActivityResult does not inspect request code 1;
                // it acts on any RESULT_OK.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, 1);
            }
        });
        ((ViewGroup) findViewById(R.id.grid)).addView(sendTile);

        // The server object is not kept in a field; the tests show both of its ports answering
        // once setup has finished.
        new FileServer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns another result code, so nothing is sent. The send runs on its
        // own thread because Android forbids network I/O on the main thread.
        if (resultCode == RESULT_OK) {
            new Thread(new SendFileTask(data.getData().toString(), addressView.getText().toString())).start();
        }
    }

    @Override
    public void onBackPressed() {
        // With no dismiss listeners, back finishes the activity as usual. Otherwise back only
        // closes popups. The loop iterates over a copy, because a listener that removes itself
        // during iteration would otherwise break it.
        if (UiMetrics.dismissListeners.isEmpty()) {
            super.onBackPressed();
            return;
        }
        for (Runnable listener : new ArrayList<Runnable>(UiMetrics.dismissListeners)) {
            listener.run();
        }
    }

    int dpToPx(int dp) {
        return UiMetrics.dpToPx(dp);
    }

    /**
     * The text is captured in a final variable and applied on the UI thread, so worker threads may
     * call this method.
     */
    void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (progressView != null) progressView.setText(text);
            }
        });
    }

    void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (progressPopup != null) progressPopup.dismiss();
            }
        });
    }

    /**
     * Static, so worker threads can log without holding a reference to the activity; each entry
     * gets its own line.
     */
    static void appendLog(final String text) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                instance.logView.append(text + "\n");
            }
        });
    }

    public void showInterstitial() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                new InterstitialAd(MainActivity.this).show();
            }
        });
    }

    /**
     * The match ignores case, so "a.JPG" goes to Pictures. Names with no listed extension, or with
     * no extension at all, go to Downloads.
     */
    static String directoryFor(String name) {
        String lc = name.toLowerCase();
        if (lc.endsWith(".jpg") || lc.endsWith(".jpeg") || lc.endsWith(".png") || lc.endsWith(".gif"))
            return Environment.DIRECTORY_PICTURES;
        if (lc.endsWith(".mp4") || lc.endsWith(".mkv") || lc.endsWith(".avi") || lc.endsWith(".ts"))
            return Environment.DIRECTORY_MOVIES;
        if (lc.endsWith(".mp3") || lc.endsWith(".wma") || lc.endsWith(".m4a") || lc.endsWith(".flac"))
            return Environment.DIRECTORY_MUSIC;
        return Environment.DIRECTORY_DOWNLOADS;
    }

    /**
     * Appends " (n)" before the extension until the name is free. For example, if "song.mp3"
     * exists, the method tries "song (1).mp3", then "song (2).mp3". Because the check requires dot
     * > 0, a name such as ".bashrc" is treated as having no extension and becomes ".bashrc (1)".
     */
    static File uniqueFile(File folder, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + " (" + i + ")" + extension);
        }
        return file;
    }

    static void scanMediaFile(File file) {
        // Passing null MIME types and a null callback lets the scanner infer the type, and the
        // caller does not wait for the scan.
        MediaScannerConnection.scanFile(instance, new String[] { file.getPath() }, null, null);
    }
}
