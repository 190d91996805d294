// Stand-in for a public STUN server (RFC 5389), on loopback UDP. It answers each Binding request with a
// Binding success response carrying MAPPED-ADDRESS and XOR-MAPPED-ADDRESS, both computed from the
// request's source address and port, and the request's transaction id.
package com.calveria.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public final class StunServer implements AutoCloseable {
    private static final int MAGIC_COOKIE = 0x2112A442;
    private final DatagramSocket socket;
    private final Thread thread;
    private volatile int lastPort = -1;

    public StunServer(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(this::serve, "stun-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                if (request.getLength() < 20 || buffer[0] != 0 || buffer[1] != 1) {
                    continue; // not a Binding request
                }
                byte[] answer = answer(buffer, request.getAddress(), request.getPort());
                lastPort = request.getPort();
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    static byte[] answer(byte[] request, InetAddress address, int port) {
        byte[] ip = address.getAddress();
        int family = ip.length == 4 ? 1 : 2;
        int valueLength = 4 + ip.length;
        ByteBuffer out = ByteBuffer.allocate(20 + 2 * (4 + valueLength));
        out.putShort((short) 0x0101).putShort((short) (2 * (4 + valueLength)));
        out.put(request, 4, 16); // magic cookie position and transaction id, as sent
        out.putShort((short) 0x0001).putShort((short) valueLength)
                .put((byte) 0).put((byte) family).putShort((short) port).put(ip);
        byte[] mask = ByteBuffer.allocate(16).putInt(MAGIC_COOKIE).put(request, 8, 12).array();
        out.putShort((short) 0x0020).putShort((short) valueLength)
                .put((byte) 0).put((byte) family).putShort((short) (port ^ (MAGIC_COOKIE >>> 16)));
        for (int i = 0; i < ip.length; i++) {
            out.put((byte) (ip[i] ^ mask[i]));
        }
        return out.array();
    }

    /** The source port of the last Binding request answered (the mapped port it was sent), -1 before any. */
    public int lastPort() {
        return lastPort;
    }

    @Override
    public void close() {
        socket.close();
    }
}
