/*
 * Exercises the activity's file server the way a remote client would, over loopback sockets.
 * exchange retries the connection until the server listens. It then writes the request,
 * half-closes its side, and treats 3 s of silence as the end of the answer, so an empty result
 * means no reply. Files are named in requests by the base64 of their full path, added after a
 * resource prefix. HTTP helpers split the body from the headers, and upload builds the binary
 * message that the transfer port accepts.
 */
package br.marcelo.airtransfery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.ViewGroup;

import com.google.android.gms.internal.ads.btg;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The file server as the desktop side or another phone uses it: HTTP on 8965, transfers on 7499. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    MainActivity activity;

    @Before
    public void start() {
        activity = AppHost.start(storage.getRoot().toPath());
    }

    /** Sends the bytes and reads the answer until the server closes, or until 3 s of silence. */
    static byte[] exchange(int port, byte[] request) throws Exception {
        Socket socket = null;
        // Connection refusals are retried every 100 ms until the server listens; after 10 s the
        // last refusal is rethrown.
        for (long end = System.currentTimeMillis() + 10000; socket == null; Thread.sleep(100)) {
            try {
                socket = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException notYetListening) {
                if (System.currentTimeMillis() > end) throw notYetListening;
            }
        }
        try (Socket s = socket) {
            s.setSoTimeout(3000);
            s.getOutputStream().write(request);
            // Half-closing tells a server that reads to end of stream that the request is
            // complete, while the socket can still read the answer.
            s.shutdownOutput();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            try {
                // A read timeout ends the loop with whatever has arrived, so silence is returned
                // as a short or empty answer instead of an error.
                for (int b = in.read(); b != -1; b = in.read()) answer.write(b);
            } catch (SocketTimeoutException silent) {
            }
            return answer.toByteArray();
        }
    }

    static byte[] get(String resource) throws Exception {
        // The request is only a request line and a blank line, with no Host header.
        return exchange(8965, ("GET " + resource + " HTTP/1.1\r\n\r\n").getBytes());
    }

    static byte[] body(byte[] response) {
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte indexes. For
        // example, with the header "HTTP/1.1 200 OK\r\n\r\n", indexOf gives 15 and the body starts
        // at byte 19.
        String text = new String(response, StandardCharsets.ISO_8859_1);
        return Arrays.copyOfRange(response, text.indexOf("\r\n\r\n") + 4, response.length);
    }

    static String[] listing(String resource) throws Exception {
        return new String(body(get(resource)), StandardCharsets.UTF_8).split("\n");
    }

    static String base64(File file) {
        return HttpUtil.encodeBase64(file.getPath());
    }

    @Test
    public void startShowsTheTileInitialisesAdsAndAnswersOnBothPorts() throws Exception {
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.grid)).getChildCount());
        // btg records the app id it is given, so this checks the id that onCreate passed in from
        // the string resource.
        assertEquals(activity.getString(R.string.ads_app_id), btg.a().appId);
        assertTrue(new String(get("/io.home")).startsWith("HTTP/1.1 200 OK"));
        // The single byte 0x01 sent to the transfer port is answered with the single byte 0x02.
        assertArrayEquals(new byte[] { 0x02 }, exchange(7499, new byte[] { 0x01 }));
    }

    @Test
    public void listsFoldersFirstThenFilesNewestFirstInBase64() throws Exception {
        File older = storage.newFolder("older");
        File newer = storage.newFolder("newer");
        File inside = new File(newer, "ação.txt");
        Files.write(inside.toPath(), new byte[1]);
        // Timestamps are in milliseconds. They are set explicitly so that "newest first" has a
        // fixed order within the folders and within the files.
        storage.newFile("old.txt").setLastModified(1000000000L);
        storage.newFile("new.txt").setLastModified(2000000000L);
        older.setLastModified(1000000000L);
        newer.setLastModified(2000000000L);

        String[] lines = listing("/io.home");
        // Each line reads "KIND base64(name) base64(path)". Folders come first, then files, each
        // group newest first. Only the four entries in the root are listed, not the file inside
        // "newer".
        assertEquals(4, lines.length);
        String[] expected = { "FOLDER newer", "FOLDER older", "FILE new.txt", "FILE old.txt" };
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(" ");
            assertEquals(expected[i], parts[0] + " " + HttpUtil.decodeBase64(parts[1]));
        }
        assertEquals(newer.getPath(), HttpUtil.decodeBase64(lines[0].split(" ")[2]));

        String[] line = listing("/io.fullpath." + base64(newer))[0].split(" ");
        // The non-ASCII name survives the round trip through base64.
        assertEquals("ação.txt", HttpUtil.decodeBase64(line[1]));
        assertEquals(inside.getPath(), HttpUtil.decodeBase64(line[2]));
        // Input that is not valid base64 decodes to an empty string rather than throwing.
        assertEquals("", HttpUtil.decodeBase64("not base64!"));
    }

    @Test
    public void pathsOutsideStorageAndRequestsOtherThanGetGetNoAnswer() throws Exception {
        File secret = File.createTempFile("secret", ".txt");
        secret.deleteOnExit();
        // "../" climbs out of the storage root to the temp folder. Like the filesystem root and a
        // POST request, this gets zero bytes back within the 3 s wait.
        assertEquals(0, get("/rawdown." + base64(new File(storage.getRoot(), "../" + secret.getName()))).length);
        assertEquals(0, get("/io.fullpath." + HttpUtil.encodeBase64("/")).length);
        assertEquals(0, exchange(8965, ("POST /io.home HTTP/1.1\r\n\r\n").getBytes()).length);
    }

    @Test
    public void thumbnailsAreJpegsOfImagesAndVideosOrTheDownloadImage() throws Exception {
        // The upper-case extension checks that images are recognised regardless of case.
        File picture = storage.newFile("photo.PNG");
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] thumbnail = body(get("/images.appthumb." + base64(picture)));
        // Every JPEG starts with the bytes FF D8.
        assertEquals((byte) 0xFF, thumbnail[0]);
        assertEquals((byte) 0xD8, thumbnail[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
        // The 300 × 200 picture comes back as a 128 × 128 thumbnail.
        assertEquals(128, decoded.getWidth());
        assertEquals(128, decoded.getHeight());

        String video = new File(storage.getRoot(), "clip.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The only frame is registered at 1,000,000 µs, which is half of the 2000 ms duration. The
        // thumbnail keeps the frame's 160 px width.
        ShadowMediaMetadataRetriever.addFrame(video, 1000000L, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        byte[] frame = body(get("/images.appthumb." + HttpUtil.encodeBase64(video)));
        assertEquals(160, BitmapFactory.decodeByteArray(frame, 0, frame.length).getWidth());

        File text = storage.newFile("notes.txt");
        // A file that is neither image nor video gets the bytes of the download image resource,
        // unchanged.
        byte[] placeholder = body(get("/images.appthumb." + base64(text)));
        try (InputStream raw = activity.getResources().openRawResource(R.raw.download)) {
            assertArrayEquals(raw.readAllBytes(), placeholder);
        }
    }

    @Test
    public void downloadGivesTheBytesAsAnAttachment() throws Exception {
        File report = storage.newFile("report.pdf");
        byte[] contents = "%PDF-1.4 report".getBytes();
        Files.write(report.toPath(), contents);
        byte[] response = get("/rawdown." + base64(report));
        // The attachment header carries the bare file name, not the base64 path used in the
        // request.
        assertTrue(new String(response).contains("Content-Disposition: attachment;filename=\"report.pdf\"\r\n"));
        assertArrayEquals(contents, body(response));
    }

    /**
     * The message layout is byte 0x06, byte 0xFF, the UTF-8 name, a 0x00 terminator, then the
     * contents up to the half-close.
     */
    static byte[] upload(String name, byte[] contents) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(0x06);
        message.write(0xFF);
        message.writeBytes(name.getBytes(StandardCharsets.UTF_8));
        message.write(0x00);
        message.writeBytes(contents);
        return message.toByteArray();
    }

    @Test
    public void receivedFilesLandInTheFolderForTheirTypeUnderAFreeName() throws Exception {
        byte[] song = { 1, 2, 3, 4 };
        // Only the last path segment is kept, and the .mp3 extension routes the file to Music.
        exchange(7499, upload("phone/music/song.mp3", song));
        // The second "song.mp3" finds the name taken and is stored as "song (1).mp3".
        exchange(7499, upload("song.mp3", new byte[] { 5 }));
        exchange(7499, upload("canção.mp3", song));
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File first = new File(music, "song.mp3");
        File second = new File(music, "song (1).mp3");
        assertArrayEquals(song, Files.readAllBytes(first.toPath()));
        assertArrayEquals(new byte[] { 5 }, Files.readAllBytes(second.toPath()));
        assertArrayEquals(song, Files.readAllBytes(new File(music, "canção.mp3").toPath()));
        // Media scanning runs asynchronously, so the test polls for up to 5 s until at least two
        // paths have been scanned.
        for (long end = System.currentTimeMillis() + 5000; ShadowMediaScannerConnection.getSavedPaths().size() < 2
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getPath()));
    }

    @Test
    public void namesAreSortedIntoFoldersByExtension() {
        // Upper-case "JPG" still maps to Pictures because the extension check ignores case.
        assertEquals(Environment.DIRECTORY_PICTURES, MainActivity.directoryFor("a.JPG"));
        assertEquals(Environment.DIRECTORY_MOVIES, MainActivity.directoryFor("b.mkv"));
        assertEquals(Environment.DIRECTORY_MUSIC, MainActivity.directoryFor("c.flac"));
        assertEquals(Environment.DIRECTORY_DOWNLOADS, MainActivity.directoryFor("d.pdf"));
    }
}
