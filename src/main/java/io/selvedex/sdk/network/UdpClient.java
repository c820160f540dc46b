package io.selvedex.sdk.network;

import io.selvedex.sdk.component.AbxLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Sends one UDP datagram and waits for the status the server answers as text, e.g. "200".
 */
public final class UdpClient {
    public static final int TIMEOUT_MS = 5000;

    public final String ipPort;
    public final String payload;
    /**
     * The answered status, or -1 when nothing was sent or no answer came.
     */
    public int returnCode = -1;

    /**
     * ipPort is four 3-digit octets and a 5-digit port: "12700000000104200" is 127.0.0.1:4200.
     */
    public UdpClient(String ipPort, String payload) {
        this.ipPort = ipPort;
        this.payload = payload;
    }

    public void send() {
        returnCode = -1;
        if (payload == null || ipPort == null || ipPort.length() != 17) {
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] address = new byte[4];
            for (int i = 0; i < 4; i++) {
                address[i] = (byte) Integer.parseInt(ipPort.substring(i * 3, i * 3 + 3));
            }
            byte[] data = payload.getBytes(StandardCharsets.UTF_8);
            socket.setSoTimeout(TIMEOUT_MS);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByAddress(address), Integer.parseInt(ipPort.substring(12))));
            byte[] buffer = new byte[64];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            socket.receive(reply);
            returnCode = Integer.parseInt(new String(buffer, 0, reply.getLength(), StandardCharsets.UTF_8).trim());
        } catch (IOException | RuntimeException e) {
            AbxLog.d("UdpClient :: " + e, true);
        }
    }
}
