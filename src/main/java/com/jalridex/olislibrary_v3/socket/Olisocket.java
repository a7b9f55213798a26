/*
 * Runs a TCP client that speaks length-prefixed frames: a 4-byte header, turned into a body length
 * by ByteArrayHandler, then that many bytes. start launches one thread that connects, calls the
 * register listener, starts a ping thread and reads frames. Each body is posted to a Handler that
 * decodes it with CmdConverter and calls the message listener. When the connection breaks, the
 * thread closes the streams, waits 2 seconds and connects again, until close clears running.
 */
package com.jalridex.olislibrary_v3.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jalridex.olislibrary_v3.tool.InternetTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class Olisocket {
    private Socket Sc;
    private DataInputStream InputStream;
    private DataOutputStream OutputStream;
    private OnRegisterListener registerListener;
    private OnMsgListener msgListener;
    private Thread listenThread;

    private String host = "";
    private int port;
    private boolean running = true;
    /**
     * 1 before the first connect, -1 once the connection broke or close was called, and 0 after
     * cleanup. The read loop runs while it is not -1, so resetting it to 0 lets the next
     * connection read.
     */
    private int connectionState = 1;
    private Handler handler = new Handler();
    private InternetTool internetTool;

    public Olisocket(Context context, String host, int port) {
        this.host = host;
        this.port = port;
        internetTool = new InternetTool(context);
    }

    private int HEADER_LENGTH = 4;


    public Olisocket setOnRegisterListener(OnRegisterListener registerListener) {
        this.registerListener = registerListener;
        return this;
    }

    public Olisocket setOnMsgListener(OnMsgListener msgListener) {
        this.msgListener = msgListener;
        return this;
    }

    public void start() {
        startListening();
    }

    private void startListening() {
        listenThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (running) {
                    try {
                        // With no internet connection the loop checks again at once, without
                        // opening a socket.
                        if (internetTool != null && !internetTool.isInternetConnection()) {
                            continue;
                        }
                        Sc = new Socket(host, port);
                        InputStream = new DataInputStream(Sc.getInputStream());
                        OutputStream = new DataOutputStream(Sc.getOutputStream());

                        // Called on the listening thread after the streams exist, so a
                        // registration sent from here through sendMsg is written.
                        if (registerListener != null) {
                            registerListener.OnRegister();
                        }

                        Thread pingServerThread = new Thread(new pingServerRun());
                        pingServerThread.start();

                        while (connectionState != -1) {
                            try {
                                Log.e("Olisocket", "Thread start");
                                byte[] headerData = new byte[HEADER_LENGTH];
                                int headerCharRead = InputStream.read(headerData, 0, HEADER_LENGTH);
                                // A read of -1 means the server closed the stream; the loop ends
                                // without touching connectionState and goes straight to cleanup.
                                if (headerCharRead < 0) {
                                    break;
                                } else {
                                    // A header split across segments is read to its end.
                                    InputStream.readFully(headerData, headerCharRead, HEADER_LENGTH - headerCharRead);
                                    int bodyLength = ByteArrayHandler.byteArrayToInt(headerData);
                                    // A length of zero or less carries no body, and nothing is
                                    // posted.
                                    if (bodyLength > 0) {
                                        byte[] bodyByte = new byte[bodyLength];
                                        InputStream.readFully(bodyByte);
                                        handler.post(new RunnableByData(bodyByte));
                                    }
                                }
                            } catch (IOException e) {
                                Log.e("Olisocket", "Socket broken");
                                connectionState = -1;
                                e.printStackTrace();
                            }
                        }
                        // Resetting to 0 lets the inner loop run on the next connection; a close()
                        // made in the meantime still stops the outer loop through running.
                        closeStreams();
                        connectionState = 0;
                        Log.e("Olisocket", "Socket Close");
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        listenThread.start();
    }

    public void sendRegisterMsg(String Id) throws IOException {
        byte[] Msg = CmdConverter.RegisterId(Id);
        sendMsg(Msg);
    }

    /**
     * Synchronized so the header and body of one frame are never split by a send from another
     * thread. With no stream the message is dropped silently. For example, sendRegisterMsg("ab")
     * writes a header for length 3, then {0, 'a', 'b'}.
     */
    public synchronized void sendMsg(byte[] Msg) throws IOException {
        if (OutputStream != null) {
            byte[] header = ByteArrayHandler.intToByteArray(Msg.length);
            OutputStream.write(header);
            OutputStream.write(Msg);
        }
    }

    /**
     * Closing the socket from another thread makes a read blocked on the listening thread throw,
     * which ends the inner loop; with running false, the thread then exits.
     */
    public void close() {
        connectionState = -1;
        running = false;
        closeStreams();
    }

    private void closeStreams() {
        try {
            if (InputStream != null) {
                InputStream.close();
                InputStream = null;
            }

            if (OutputStream != null) {
                OutputStream.close();
                OutputStream = null;
            }

            if (Sc != null) {
                Sc.close();
                Sc = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnRegisterListener {
        void OnRegister();
    }

    public interface OnMsgListener {
        void OnMsg(int Cmd, String Param);
    }

    /**
     * Runs on the handler thread. Command bytes of 0x80 and above arrive negative, e.g. 0x81
     * becomes -127; any decode error is printed and the message is dropped.
     */
    public void MsgHandler(byte[] Msg) {
        try {
            String[] results = CmdConverter.DecodeMsg(Msg);
            int Cmd = Integer.parseInt(results[0]);
            String Param = results[1];
            Log.e("Cmd", Cmd + "");
            Log.e("Param", Param + "");
            if (msgListener != null)
                msgListener.OnMsg(Cmd, Param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class RunnableByData implements Runnable {
        private byte[] MsgBytes;

        public RunnableByData(byte[] Msg) {
            MsgBytes = Msg;
        }

        @Override
        public void run() {
            MsgHandler(MsgBytes);
        }
    }

    /**
     * Sends a one-byte payload of 0x01 every 30 seconds. Send errors are printed and the loop goes
     * on; it ends once the connection it was started for is gone.
     */
    public class pingServerRun implements Runnable {
        // The stream of the connection this thread pings; a reconnect starts its own thread.
        private final DataOutputStream stream = OutputStream;

        @Override
        public void run() {
            byte[] ping = new byte[]{(byte) 0x01};
            while (true) {
                try {
                    Thread.sleep(30000);
                    if (OutputStream != null && OutputStream == stream)
                        sendMsg(ping);
                    else
                        break;
                    Log.e("Olisocket", "PING SERVER");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
