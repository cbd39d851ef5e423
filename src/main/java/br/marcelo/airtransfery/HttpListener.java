/*
 * Accepts HTTP connections on port 8965 and gives each one its own thread running an
 * HttpRequestHandler, storing the server socket on the shared FileServer.
 */
package br.marcelo.airtransfery;

import java.net.ServerSocket;
import java.net.Socket;

final class HttpListener implements Runnable {
    final FileServer fileServer;
    final int port = 8965;

    HttpListener(FileServer fileServer) {
        this.fileServer = fileServer;
    }

    @Override
    public final void run() {
        try {
            // If the bind fails, the outer catch prints the message and the thread ends.
            fileServer.httpSocket = new ServerSocket(port);

            while (true) {
                try {
                    Socket client = fileServer.httpSocket.accept();
                    System.out.println("received connection");
                    if (client != null) {
                        (new Thread(new HttpRequestHandler(fileServer, client))).start();
                    }
                } catch (Exception ex) {
                    // A failed accept is only logged, and the loop goes on serving.
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("error "+e.getMessage());
        }
    }
}
