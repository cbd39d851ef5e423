package br.marcelo.airtransfery;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

final class HttpRequestHandler implements Runnable {
    final FileServer server;
    final Socket clientSocket;

    HttpRequestHandler(FileServer server, Socket socket) {
        this.server = server;
        this.clientSocket = socket;
    }

    @Override
    public final void run() {
        FileServer server = this.server;
        Socket socket = this.clientSocket;
        try {
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                String request="";
                try {
                    request = reader.readLine();
                    System.out.println(request);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                if (!request.split(" ")[0].contains("GET")){
                    System.out.println("request: not supported");
                    socket.close();
                    return;
                }

                server.handleRequest(output, input, socket, request);
            } catch (Exception e) {
                e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
