/*
 * Handles one connection on the upload port, using the first byte as its mode. Mode 0x06 is an
 * upload: the name bytes run up to 0x00, and everything after that up to end of stream is written
 * to a new file, which is then passed to the media scanner. Mode 0x01 is a probe answered with
 * 0x02, and any other value is simply closed.
 */
package br.marcelo.airtransfery;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class UploadReceiver implements Runnable {
    final FileServer server;
    final Socket clientSocket;

    UploadReceiver(FileServer server, Socket socket) {
        this.server = server;
        this.clientSocket = socket;
    }

    @Override
    public final void run() {
        try {
            InputStream is = clientSocket.getInputStream();
            OutputStream os = clientSocket.getOutputStream();
            int mode = is.read();
            if (mode == 0x06)
            {
                // file name ends with 0x00, 0xFF bytes are skipped
                ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
                while (true)
                {
                    int b = is.read();
                    // If the stream ends before the 0x00 terminator, the method returns and no
                    // file is created.
                    if (b == 0x00) break;
                    else if (b == -1) return;
                    else if (b == 0xFF) continue;
                    else nameBytes.write(b);
                }

                // getName keeps only the last path component, so any directory parts in the sent
                // name are dropped and the file is created directly in the chosen folder.
                String name = new File(nameBytes.toString("UTF-8")).getName();
                File folder = Environment.getExternalStoragePublicDirectory(MainActivity.directoryFor(name));
                final File outputFile = MainActivity.uniqueFile(folder, name);
                final FileOutputStream fos = new FileOutputStream(outputFile);
                try {
                    byte[] bytes=new byte[1024*5];
                    int count = is.read(bytes);
                    // The loop ends when read returns -1, that is, when the sender closes its
                    // side.
                    while(count>0){
                        fos.write(bytes, 0, count);
                        count = is.read(bytes);
                        fos.flush();
                    }

                    fos.close();

                    clientSocket.shutdownInput();
                    clientSocket.shutdownOutput();
                    clientSocket.close();

                    MainActivity.scanMediaFile(outputFile);
                }
                catch (Exception ex){
                    // If reading or writing fails midway, for example because the sender resets
                    // the connection, the partial file is closed and deleted.
                    fos.close();
                    outputFile.delete();
                }
            }
            else if (mode == 0x01)
            {
                // Answering a 0x01 byte with 0x02 lets a peer detect that this receiver is
                // listening.
                os.write(0x02);
                is.close();
            }
        } catch (Exception e) {
        } finally {
            try {
                clientSocket.close();
            } catch (Exception e) {
            }
        }
    }
}
