/*
 * Sends one binding request over UDP to a host whose name is decoded when the object is built,
 * waits up to the timeout for one reply, and reads its attributes into an AddressResult holding a
 * port and an IPv4 or IPv6 text address. toJson drives the whole path: queryServer builds and
 * sends the request, parseResponse reads the reply, and three decoded key names label the JSON
 * properties. A failed receive or parse is logged through ErrorReporter and gives an empty
 * AddressResult, while other failures are rethrown unchecked. Sizes, indices, masks and the string
 * key are all derived from the static constants table.
 */
package com.calveria.android.diskspace;

import com.google.gson.JsonObject;
import com.calveria.android.AddressResult;
import com.calveria.android.logging.ErrorReporter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StunClient {
    private final int port;
    private final int timeoutMillis;
    private final String host;
    private final String portKey;
    private final String ipv4Key;
    private final String ipv6Key;
    /**
     * Each use XORs one entry with a literal, so changing an entry changes every size, index or
     * mask built from it.
     */
    private static long[] constants = new long[8];

    static {
        constants[0] = 450929278L;
        constants[1] = 189019899L;
        constants[2] = 1761298238L;
        constants[3] = 2039239964L;
        constants[4] = 1474630473L;
        constants[5] = 35236367L;
        constants[6] = 1862890163L;
        constants[7] = 555143801L;
    }

    public StunClient() {
        // Host and the three JSON key names are decoded once here, so toJson does not decode them
        // again on each call.
        this.host = decodeString("");

        this.portKey = decodeString("");
        this.ipv4Key = decodeString("");
        this.ipv6Key = decodeString("");
        // The timeout bounds how long socket.receive blocks before it throws.
        this.port = 19302;
        this.timeoutMillis = 2000;
    }

    // Walks the attributes after the 20-byte header and reads the mapped address (type 1).
    private static AddressResult parseResponse(byte[] raw) throws UnknownHostException {
        // Big-endian order matches network byte order for the two-byte type and length fields.
        ByteBuffer buf = ByteBuffer.wrap(raw).order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buf).position(((int) constants[0] ^ 0x1ae0a26a));
        AddressResult result = new AddressResult();
        // The loop runs until no bytes remain in the whole receive buffer, so zero bytes after the
        // reply are read as empty attributes, and a cut-off attribute makes getShort or get throw
        // BufferUnderflowException, which queryServer catches and logs.
        while (buf.remaining() > 0) {
            int type = buf.getShort() & (((int) constants[5] ^ 0x21955f0));
            int length = buf.getShort() & (((int) constants[5] ^ 0x21955f0));
            // A declared length larger than the bytes left makes buf.get throw, which ends
            // parsing.
            byte[] valueBytes = new byte[length];
            buf.get(valueBytes);
            ((Buffer) buf).position(buf.position() + (4 - length % 4) % 4); // values are padded to four bytes

            // Other attribute types are skipped, and if several attributes match, the port of the
            // last one wins.
            if ((type == (((int) constants[2] ^ 0x68fb473f)))) {
                ByteBuffer v = ByteBuffer.wrap(valueBytes).order(ByteOrder.BIG_ENDIAN);
                // The leading byte of the value is read and thrown away so the next read lands on
                // the family byte.
                v.get();
                byte family = v.get();
                short xport = v.getShort();
                result.setPort(String.valueOf(xport & ((int) constants[5] ^ 0x21955f0)));
                // A family byte other than the two handled values leaves both addresses unset,
                // though the port is already stored.
                switch (family) {
                    case 2:
                        // InetAddress.getByAddress throws UnknownHostException unless the array is
                        // 4 or 16 bytes long.
                        byte[] ipv6 = new byte[(((int) constants[6] ^ 0x6f0972a3))];
                        v.get(ipv6);
                        String ip = InetAddress.getByAddress(ipv6).getHostAddress();
                        if (ip != null) {
                            result.setIpv6(ip);
                        }
                        break;
                    case 1:
                        byte[] ipv = new byte[4];
                        v.get(ipv);
                        String addr = InetAddress.getByAddress(ipv).getHostAddress();
                        if (addr != null) {
                            result.setIpv4(addr);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * The try-with-resources closes the fresh socket on every path, and a receive timeout lands in
     * the inner catch as an empty result.
     */
    private AddressResult queryServer() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMillis);
            // Binding request header: type 0x0001, length 0, then a random transaction id.
            byte[] request = new byte[((int) constants[0] ^ 0x1ae0a26a)];
            request[((int) constants[1] ^ 0xb4436fb)] = (byte) (((int) constants[1] ^ 0xb4436fb));
            request[((int) constants[2] ^ 0x68fb473f)] = (byte) (((int) constants[2] ^ 0x68fb473f));
            request[((int) constants[3] ^ 0x798c551e)] = (byte) (((int) constants[1] ^ 0xb4436fb));
            request[((int) constants[4] ^ 0x57e5134a)] = (byte) (((int) constants[1] ^ 0xb4436fb));
            // Bytes from index 4 up to the header length form the random transaction id, and
            // Math.random() * 255 cast to byte gives values 0 to 254.
            for (int i = 4; i < (((int) constants[0] ^ 0x1ae0a26a)); i++) {
                request[i] = (byte) (Math.random() * 255);
            }
            // A failed lookup is not caught by the inner handler, so it reaches the outer catch
            // and is rethrown.
            InetAddress address = InetAddress.getByName(host);
            DatagramPacket packet = new DatagramPacket(request, (((int) constants[0] ^ 0x1ae0a26a)), address, port);
            socket.send(packet);
            // DatagramSocket drops any part of a datagram that does not fit in these 512 bytes.
            byte[] buffer = new byte[512];
            DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(responsePacket);
                // The whole buffer is parsed, not just responsePacket.getLength() bytes.
                return parseResponse(buffer);
            } catch (Exception e) {
                // The log message is a decoded prefix followed by the exception text.
                ErrorReporter.getInstance().log(new StringBuilder(
                                decodeString("")
                        ).append(e).toString(),
                        new Object[(int) constants[1] ^ 0xb4436fb]
                );

                return new AddressResult();
            }
        } catch (Throwable t) {
            // rethrow never returns, and the throw keyword only lets the compiler accept this
            // method's missing return.
            throw rethrow(t);
        }
    }

    // Each character is XOR-ed with a fixed key.
    public static String decodeString(String str) {
        // XOR is its own inverse, so running the result through again restores the input, and an
        // empty input gives an empty output.
        int key = ((int) constants[7] ^ 0x21167b7f);
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The cast keeps the low 16 bits of the XOR result.
            char decoded = (char) (key ^ c);
            out.append(decoded);
        }

        return out.toString();
    }

    public final Object toJson() {
        // Each call runs a new network exchange on the calling thread, so it blocks until the
        // reply arrives or the timeout ends.
        AddressResult result = queryServer();
        JsonObject obj = new JsonObject();

        obj.addProperty(portKey, result.getPort());
        obj.addProperty(ipv4Key, result.getIpv4());
        obj.addProperty(ipv6Key, result.getIpv6());

        return obj;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged, and the RuntimeException return type only lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }
}
