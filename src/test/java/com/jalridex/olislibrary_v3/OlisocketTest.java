/*
 * Checks that Olisocket reads frames by their 4-byte length even when a header arrives in two
 * pieces. A loopback ServerSocket plays the peer: start() connects to it, and the peer writes raw
 * frames built with CmdConverter and ByteArrayHandler. The listener collects each decoded message
 * in order, and the socket is closed in finally.
 */
package com.jalridex.olislibrary_v3;

import static org.junit.Assert.assertEquals;

import com.jalridex.olislibrary_v3.socket.ByteArrayHandler;
import com.jalridex.olislibrary_v3.socket.CmdConverter;
import com.jalridex.olislibrary_v3.socket.Olisocket;
import com.jalridex.pts.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library's framed socket (4-byte length, then command and text) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class OlisocketTest {
    @Test
    public void aHeaderSplitAcrossSegmentsKeepsTheFraming() throws Exception {
        List<String> got = new ArrayList<>();
        // Port 0 lets the system pick a free port; the backlog of 1 is enough for the single
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Olisocket socket = new Olisocket(RuntimeEnvironment.getApplication(), "127.0.0.1", server.getLocalPort())
                    .setOnMsgListener((cmd, param) -> got.add(cmd + " " + param));
            socket.start();
            try (Socket peer = server.accept()) {
                // With no-delay and the 300 ms pause, the first two header bytes go out alone
                // before the rest.
                peer.setTcpNoDelay(true);
                OutputStream out = peer.getOutputStream();
                byte[] first = CmdConverter.LeaveMessage("hello"), header = ByteArrayHandler.intToByteArray(first.length);
                out.write(header, 0, 2);
                out.flush();
                Thread.sleep(300);
                out.write(header, 2, 2);
                out.write(first);
                // The second frame follows the first body at once, so only the length can separate
                // them.
                out.write(ByteArrayHandler.intToByteArray(2));
                out.write(CmdConverter.RegisterId("7"));
                out.flush();
                TestServer.idleUntil(() -> got.size() == 2);
            } finally {
                socket.close();
            }
        }
        // Both messages arrive whole and in the order written, formatted as command and text.
        assertEquals(Arrays.asList("1 hello", "0 7"), got);
    }
}
