package standin.device;

import com.bradalin.utils.LocalUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Stand-in (not a vendor's code): the radio side of the Wi-Fi provisioning stand-ins in stubs/. A
 * vendor's smart config sends the Wi-Fi name and password over the air to a box waiting to be
 * provisioned; here each vendor stand-in sends them again and again as UDP datagrams to the LAN
 * broadcast address (the SDK's setting LocalUtils.HOST_BROADCAST) on {@link #PORT}, where the device
 * stand-in's boxes in pairing mode pick them up. Frame: vendor, ssid, password (modified UTF-8
 * strings), then the length of any extra bytes and the bytes.
 */
public final class Provisioning {
    public static final int PORT = 7688;
    private static final int INTERVAL_MS = 100;
    private static final int DEFAULT_TIMEOUT_MS = 60000;

    /** One vendor's broadcast, running on its own thread until stopped or its time runs out. */
    public static final class Sender extends Thread {
        private final byte[] frame;
        private final long timeoutMs;
        private final int intervalMs;
        private volatile boolean stopped;

        Sender(byte[] frame, int timeoutMs, int intervalMs) {
            super("smartconfig");
            setDaemon(true);
            this.frame = frame;
            this.timeoutMs = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
            this.intervalMs = Math.max(intervalMs, 10);
        }

        @Override
        public void run() {
            long end = System.currentTimeMillis() + timeoutMs;
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                DatagramPacket packet = new DatagramPacket(frame, frame.length,
                        InetAddress.getByName(LocalUtils.HOST_BROADCAST), PORT);
                while (!stopped && System.currentTimeMillis() < end) {
                    socket.send(packet);
                    Thread.sleep(intervalMs);
                }
            } catch (IOException | InterruptedException e) {
                // the broadcast ends
            }
        }

        public void halt() {
            stopped = true;
            interrupt();
        }

        /** Waits until the broadcast has ended. */
        public void await() {
            try {
                join();
            } catch (InterruptedException e) {
                halt();
            }
        }
    }

    private Provisioning() {
    }

    public static Sender send(String vendor, String ssid, String password, byte[] extra, int timeoutMs) {
        return send(vendor, ssid, password, extra, timeoutMs, INTERVAL_MS);
    }

    public static Sender send(String vendor, String ssid, String password, byte[] extra, int timeoutMs, int intervalMs) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(vendor);
            out.writeUTF(ssid == null ? "" : ssid);
            out.writeUTF(password == null ? "" : password);
            out.writeShort(extra == null ? 0 : extra.length);
            if (extra != null) {
                out.write(extra);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Sender sender = new Sender(bytes.toByteArray(), timeoutMs, intervalMs);
        sender.start();
        return sender;
    }
}
