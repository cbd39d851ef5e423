/*
 * Sends the file behind a content URI to port 7499 on the given host, in the format UploadReceiver
 * reads. It writes mode byte 0x06, a 0xFF byte the receiver skips, the name bytes and a 0x00
 * terminator, then the raw content until the socket closes. A dismiss listener sets the token's
 * cancelled flag. The flag is checked after the name and after each chunk, and a set flag aborts
 * the transfer with an immediate reset. Progress goes to MainActivity, and the progress view is
 * hidden and an interstitial shown whether the send succeeded or failed.
 */
package br.marcelo.airtransfery;

import android.net.Uri;

import com.milelia.menu.UiMetrics;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SendFileTask implements Runnable {
    final String uriString;
    final String host;

    SendFileTask(String uriString, String host) {
        this.uriString = uriString;
        this.host = host;
    }

    @Override
    public final void run() {
        try {
            final MainActivity.DownloadToken token = new MainActivity.DownloadToken();
            // The listener removes itself after setting the flag, so a dismissal cancels this
            // transfer only once.
            final Runnable listener = new Runnable() {
                @Override
                public final void run() {
                    token.cancelled = true;
                    UiMetrics.dismissListeners.remove(this);
                }
            };
            UiMetrics.dismissListeners.add(listener);
            Uri uri = Uri.parse(uriString);
            final String filename = FileServer.getFileName(uri);
            MainActivity
                    .instance
                    .runOnUiThread(new MainActivity.ShowSendingTask(MainActivity.instance, filename));

            // The name is encoded with the platform default charset, while the receiver decodes
            // the bytes as UTF-8.
            byte[] nameBytes = filename.getBytes();
            InputStream is =
                    MainActivity
                            .instance
                            .getContentResolver()
                            .openInputStream(uri);
            // The total shown in progress comes from available(), an estimate of what the stream
            // can return.
            final String fullSize=" / "+FileServer.formatSize(is.available());

            Socket socket = new Socket(host, 7499);
            OutputStream os = socket.getOutputStream();
            os.write(0x06);
            os.write(0xFF);

            os.write(nameBytes);
            os.write(0x00);

            if (token.cancelled) {
                os.flush();
                // With SO_LINGER on and a timeout of 0, close resets the connection instead of
                // ending it normally, so the receiver's read fails and its catch deletes the
                // partial file.
                socket.setSoLinger(true, 0);
                os.close();
                is.close();
                // Throwing routes cancellation to the shared catch, which logs the "canceled"
                // message.
                throw new Exception("canceled");
            }

            byte[] bytes = new byte[1024 * 1024];
            int count = is.read(bytes);
            long totalRead = 0;
            while (count > 0) {
                os.write(bytes, 0, count);
                os.flush();
                totalRead += count;
                count = is.read(bytes);

                if (token.cancelled) {
                    os.flush();
                    socket.setSoLinger(true, 0);
                    os.close();
                    is.close();
                    throw new Exception("canceled");
                }

                // The status reads like "name\n1.5 MB / 10 MB", refreshed after each chunk of up
                // to 1 MiB.
                MainActivity
                        .instance
                        .showStatus(
                                filename+"\n"+FileServer.formatSize(totalRead) + fullSize
                        );
            }

            os.close();
            is.close();
            socket.close();
            UiMetrics.dismissListeners.remove(listener);
        } catch (Exception ex) {
            try {
                MainActivity.appendLog(ex.getMessage());
            } catch (Exception e) {
            }
        }
        // This runs after the try and its catch, so it runs on success, failure and cancellation
        // alike.
        MainActivity
                .instance
                .hideProgress();
        try {
            MainActivity
                    .instance
                    .showInterstitial();
        }
        catch (Exception ex){

        }
    }
}
