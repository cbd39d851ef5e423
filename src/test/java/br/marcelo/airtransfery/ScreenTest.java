package br.marcelo.airtransfery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.milelia.menu.ActionRunnable;
import com.milelia.menu.ListItemView;
import com.milelia.menu.ModalPopup;
import com.milelia.menu.UiMetrics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The main screen and the popup menu as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    /**
     * AppHost.start makes this folder both external storage and every public folder, so Downloads,
     * Music and the others all resolve to this root.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    MainActivity activity;
    ViewGroup container;

    @Before
    public void start() {
        activity = AppHost.start(storage.getRoot().toPath());
        container = (ViewGroup) activity.findViewById(R.id.container);
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each pass. Each pass both runs the looper and sleeps 20
        // ms, which lets posted work and worker threads advance.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); AppHost.idle(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    String log() {
        return ((TextView) activity.findViewById(R.id.log)).getText().toString();
    }

    @Test
    public void thePickedFileIsSentToTheAddressWithProgress() throws Exception {
        File picked = storage.newFile("picked.bin");
        Files.write(picked.toPath(), new byte[] { 9, 8, 7 });
        AppHost.pickAndSend(activity, Uri.fromFile(picked), "127.0.0.1");
        File received = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "received file");
        // Waits for three conditions: the whole file has arrived, the progress view exists, and
        // the popup has closed again.
        await(() -> received.length() == 3 && activity.progressView != null && container.getChildCount() == 1);
        // Three bytes give the progress text "3 B / 3 B". The empty log shows that no error was
        // reported.
        assertEquals("received file\n3 B / 3 B", activity.progressView.getText().toString());
        assertEquals("", log());
    }

    @Test
    public void backCancelsASendAndClosesItsProgress() throws Exception {
        // The picked stream blocks the reader until data is fed in, which keeps the send in
        // progress long enough for back to cancel it.
        PipedOutputStream feed = new PipedOutputStream();
        Uri slow = Uri.parse("content://picker/slow");
        shadowOf(activity.getContentResolver()).registerInputStream(slow, new PipedInputStream(feed));
        AppHost.pickAndSend(activity, slow, "127.0.0.1");
        // Two dismiss listeners mean back now closes popups instead of finishing the activity.
        await(() -> UiMetrics.dismissListeners.size() == 2);
        activity.onBackPressed();
        // Feeding the stream and closing it lets the blocked reader return, so the worker can see
        // the cancel.
        feed.write(new byte[10]);
        feed.close();
        await(() -> log().equals("canceled\n") && container.getChildCount() == 1);
        assertTrue(UiMetrics.dismissListeners.isEmpty());
        // The extra second gives a late write time to appear, so the absence check that follows
        // means something.
        AppHost.idle(1000);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "received file").exists());
    }

    @Test
    public void aSendToAnAddressThatDoesNotResolveIsLogged() throws Exception {
        File picked = storage.newFile("picked.txt");
        // 256 does not fit in an IPv4 octet, so the address cannot resolve, and the failure has to
        // show up in the log.
        AppHost.pickAndSend(activity, Uri.fromFile(picked), "256.1.1.1");
        await(() -> log().contains("256.1.1.1") && activity.progressView != null && container.getChildCount() == 1);
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-mdpi")
    public void tilesAreSquaresInColumnsOf120dpAndRememberTheTouch() throws Exception {
        GridLayout grid = (GridLayout) activity.findViewById(R.id.grid);
        TouchLayout tile = (TouchLayout) grid.getChildAt(0);
        AppHost.idle(20);
        assertEquals(3, grid.getColumnCount());
        assertEquals(133, tile.getWidth());
        assertEquals(133, tile.getHeight());
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0));
        // The move to (50, 60) must not overwrite the position recorded on touch down.
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 60, 0));
        assertEquals(30, tile.touchX, 0);
        assertEquals(40, tile.touchY, 0);
    }

    @Test
    public void aPopupStaysInsideItsContainerAndAClickOutsideDismissesIt() throws Exception {
        // The requested point (5000, 5000) lies far outside the container. The popup is pulled
        // back so its 100 × 50 box ends at the container's right and bottom edges.
        ModalPopup popup = ModalPopup.createAt(container, new int[] { 5000, 5000 }, 100, 50);
        assertEquals(container.getMeasuredWidth() - 100, popup.scrollView.getX(), 0);
        assertEquals(container.getMeasuredHeight() - 50, popup.scrollView.getY(), 0);
        ListItemView row = new ListItemView(0, "row", activity);
        popup.addRow(row);
        popup.attachTo(container);
        // Waits for the opening scale animation to reach full size before clicking.
        await(() -> popup.scrollView.getScaleX() == 1.0f);
        popup.performClick();
        await(() -> popup.getParent() == null);
        assertTrue(UiMetrics.dismissListeners.isEmpty());
        // Dismissal also clears the row's click action and empties the back listeners.
        assertNull(row.clickAction);
    }

    @Test
    public void aMessageClosesWithOkThenAnInterstitialShows() throws Exception {
        ModalPopup.showMessage("Done", container);
        // The message popup becomes the container's second child.
        await(() -> container.getChildCount() == 2);
        ModalPopup popup = (ModalPopup) container.getChildAt(1);
        // The view at index 2 of the content layout is the OK control that closes the message.
        popup.contentLayout.getChildAt(2).performClick();
        await(() -> container.getChildCount() == 1);
        // Closing the message shows exactly one interstitial, and each show writes one log entry
        // under the "Ads" tag.
        assertTrue(ShadowLog.getLogsForTag("Ads").size() == 1);
    }

    @Test
    public void listRowsRunTheirActionAndShowGlyphsAndArrows() {
        // Glyph 0 gives a row with a text child only. A non-zero glyph adds a glyph child before
        // the text, and setHasMore adds a third child holding an arrow.
        assertEquals(1, new ListItemView(0, "plain", activity).getChildCount());
        ListItemView row = new ListItemView(0xE876, "More", activity);
        assertEquals(2, row.getChildCount());
        boolean[] ran = { false };
        row.clickAction = new ActionRunnable(() -> ran[0] = true);
        row.performClick();
        assertTrue(ran[0]);
        row.setHasMore(100);
        assertEquals("\uE315", ((TextView) row.getChildAt(2)).getText().toString());
    }

    @Test
    public void appCompatLookupsGiveTheAppsOwnResources() {
        ColorStateList tint = android.support.v7.b.a.b.a(activity, R.color.pressed_tint);
        assertEquals(activity.getColor(R.color.pressed_tint), tint.getDefaultColor());
        assertTrue(android.support.v7.b.a.b.b(activity, R.drawable.rectangle_menu) instanceof GradientDrawable);
    }
}
