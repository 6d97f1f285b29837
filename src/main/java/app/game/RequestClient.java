/*
 * Sends one JSON request per call over a new TCP connection on its own thread: the text is
 * compressed and written as one line, one reply line is read, decoded and parsed, and the result
 * goes to the callback. The callback runs on that background thread, not on the render thread, and
 * gets null when connecting, writing, reading, decoding or parsing fails.
 */
package app.game;

import app.game2.Compression;
import json.JsonObject;
import util.Log2;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class RequestClient {
    public interface Callback {
        void onResponse(JsonObject data);
    }

    public void send(JsonObject data, Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject response = null;
                Socket socket = null;
                try {
                    SocketHints cfg = new SocketHints();
                    cfg.connectTimeout = 5000;
                    // Both the connect and every read give up after 5000 ms, so a server that does
                    // not answer ends in the catch block instead of blocking the thread forever.
                    cfg.socketTimeout = 5000;
                    socket = Gdx.net.newClientSocket(
                            Net.Protocol.TCP, "game-server.example", 12050, cfg
                    );

                    BufferedWriter out = new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream())
                    );

                    BufferedReader inp = new BufferedReader(
                            new InputStreamReader(socket.getInputStream())
                    );

                    out.write(Compression.compress(data.toString()));
                    // The server reads line by line, so the newline ends the request; flush is
                    // required because BufferedWriter would otherwise keep the bytes.
                    out.newLine();
                    out.flush();

                    String resp = inp.readLine();
                    // response stays null unless decoding and parsing both succeed.
                    response = new JsonObject(Compression.decodeString(resp));
                    socket.dispose();
                } catch (Exception e) {
                    Log2.error("Request", "Ocurrio un error en el request: [" + e.getClass().getSimpleName() + "] " + e.getMessage());
                    // A failed request releases its socket too.
                    if (socket != null) {
                        socket.dispose();
                    }
                }

                // Reached exactly once per send, on success and failure alike.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }).start();
    }
}
