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
        FileServer server = fileServer;
        int port = this.port;
        try {
                server.uploadSocket = new ServerSocket(port);
                while(true) {
                    Socket listener = server.uploadSocket.accept();
                    if(listener != null) { new Thread(new UploadReceiver(server, listener)).start(); }
                    Thread.sleep(10L);
                }
            } catch (Exception e) {
                System.out.println("error "+e.getMessage());
            }
        }
    }
