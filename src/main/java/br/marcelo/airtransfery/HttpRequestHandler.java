/*
 * Reads one request line from a client socket and passes GET requests to FileServer.handleRequest;
 * the finally block closes the socket on every path.
 */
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
        try {
                InputStream input = clientSocket.getInputStream();
                OutputStream output = clientSocket.getOutputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                // If readLine throws, request stays "", whose first token does not contain "GET",
                // so the connection is closed. If it returns null at end of stream, the split
                // throws and the outer catch handles it.
                String request="";
                try {
                    request = reader.readLine();
                    System.out.println(request);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                // The check uses contains on the method token, so any method token containing
                // "GET" passes.
                if (!request.split(" ")[0].contains("GET")){
                    System.out.println("request: not supported");
                    clientSocket.close();
                    return;
                }

                server.handleRequest(output, input, clientSocket, request);
            } catch (Exception e) {
                e.printStackTrace();
        } finally {
            try {
                // This close also runs after handleRequest or the early return has already closed
                // the socket; closing a closed Socket has no effect.
                clientSocket.close();
            } catch (Exception e) {
            }
        }
    }
}
