/*
 * Listens on port 7499 for upload connections, starts one UploadReceiver thread per client and
 * stores the server socket on the shared FileServer.
 */
package br.marcelo.airtransfery;

import java.net.ServerSocket;
import java.net.Socket;

final class UploadListener implements Runnable {
    final FileServer fileServer;
    final int port = 7499;

    UploadListener(FileServer fileServer) {
        this.fileServer = fileServer;
    }

    @Override
    public final void run() {
        try {
                fileServer.uploadSocket = new ServerSocket(port);
                while(true) {
                    Socket client = fileServer.uploadSocket.accept();
                    if(client != null) { new Thread(new UploadReceiver(fileServer, client)).start(); }
                    // A 10 ms pause follows each accepted client.
                    Thread.sleep(10L);
                }
            } catch (Exception e) {
                System.out.println("error "+e.getMessage());
            }
        }
    }
