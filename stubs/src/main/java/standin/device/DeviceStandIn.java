package standin.device;

import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;

import standin.cloud.Boxes;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (not real devices): the LAN side of the distribution boxes, on loopback. It listens on the
 * wildcard address for what the phone broadcasts (to the SDK's setting LocalUtils.HOST_BROADCAST):
 * finds (message 30, answered with 31 to the phone's port 8689) and push subscriptions (41) on port
 * 7689, smart config frames of the Wi-Fi provisioning stand-ins on {@link Provisioning#PORT}, and the
 * access point requests (Wi-Fi list 1, set Wi-Fi 2) on port 6689 for a box whose access point is up.
 * Each {@link Box} answers local control on its own loopback address. The Wi-Fi networks around
 * (name, password, signal) decide whether a box joins with the name and password it is given.
 * Frames: local message [version][msgId][code][optNum][len u16][crc16 u16] + payload; UDP/TCP
 * session [len u16][security type: 0 none, 2 AES][0] + message; HTTP AES?([1][code][crc16][payload]).
 */
public class DeviceStandIn implements Closeable {
    static final int LAN_PORT = 7689;
    static final int PHONE_FIND_PORT = 8689;
    static final int REQUEST_FIND = 30;
    static final int RESPONSE_FIND = 31;
    static final int REQUEST_SUBSCRIBE = 41;

    final Boxes boxes;
    final long majorDomainId;
    /** The Wi-Fi networks the boxes can see: name to {password, signal 0..100}. */
    private final Map<String, Object[]> networks = new ConcurrentHashMap<>();
    private final List<Box> all = new CopyOnWriteArrayList<>();
    private final List<Closeable> sockets = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    /** A received local message. */
    static final class Frame {
        int version;
        int code;
        byte[] payload;
        boolean secure;
    }

    interface Loop {
        void once() throws IOException;
    }

    /**
     * @param boxes         the boxes' state, which answers their messages
     * @param majorDomainId the domain the boxes belong to (the app's AC.init domain id)
     */
    public DeviceStandIn(Boxes boxes, long majorDomainId) {
        this.boxes = boxes;
        this.majorDomainId = majorDomainId;
    }

    /** Opens the shared listeners. */
    public DeviceStandIn start() throws IOException {
        final DatagramSocket lan = bind(LAN_PORT);
        loop("lan", new Loop() {
            @Override
            public void once() throws IOException {
                DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                lan.receive(packet);
                onLan(packet);
            }
        });
        final DatagramSocket air = bind(Provisioning.PORT);
        loop("air", new Loop() {
            @Override
            public void once() throws IOException {
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                air.receive(packet);
                onSmartConfig(bytes(packet));
            }
        });
        final DatagramSocket ap = bind(Box.UDP_PORT);
        loop("ap", new Loop() {
            @Override
            public void once() throws IOException {
                DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                ap.receive(packet);
                byte[] reply = onAccessPoint(bytes(packet));
                if (reply != null) {
                    ap.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        });
        loop("push", new Loop() {
            @Override
            public void once() throws IOException {
                for (Box box : all) {
                    box.push();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    closed = true;
                }
            }
        });
        return this;
    }

    /** A Wi-Fi network the boxes can join. */
    public void addNetwork(String ssid, String password, int signal) {
        networks.put(ssid, new Object[]{password, signal});
    }

    /**
     * A box on its own loopback address (127.0.0.2 and up: 127.0.0.1 stays the address the phone
     * broadcasts to), in the given lan mode (0 TCP, 1 UDP, 2 HTTP) and security mode (0 none, 1
     * static key, 2 dynamic key). A new box waits for Wi-Fi provisioning (PAIRING).
     */
    public Box addBox(String physicalDeviceId, String ip, long subDomainId, int lanMode, int securityMode)
            throws IOException {
        Box box = new Box(this, physicalDeviceId, ip, subDomainId, lanMode, securityMode);
        box.start();
        all.add(box);
        return box;
    }

    public void removeBox(Box box) {
        all.remove(box);
        box.close();
    }

    @Override
    public void close() {
        closed = true;
        for (Box box : all) {
            removeBox(box);
        }
        for (Closeable socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    int linkQuality(String ssid) {
        Object[] network = ssid == null ? null : networks.get(ssid);
        return network == null ? 0 : (Integer) network[1];
    }

    private void onLan(DatagramPacket packet) throws IOException {
        Frame frame = parse(bytes(packet));
        if (frame == null) {
            return;
        }
        ByteBuffer payload = ByteBuffer.wrap(frame.payload);
        if (frame.code == REQUEST_FIND && frame.payload.length >= 6) {
            long major = ByteBuffer.allocate(8).put(frame.payload, 0, 6).getLong(0) >>> 16;
            for (Box box : all) {
                if (box.online() && (major == 0 || major == majorDomainId)) {
                    byte[] reply = box.message(5, RESPONSE_FIND, box.info());
                    box.sendFrom(reply, new InetSocketAddress(packet.getAddress(), PHONE_FIND_PORT));
                }
            }
        } else if (frame.code == REQUEST_SUBSCRIBE && frame.payload.length >= 8) {
            payload.getShort();
            payload.getShort();
            int duration = payload.getShort() & 0xFFFF;
            int interval = payload.getShort() & 0xFFFF;
            for (Box box : all) {
                if (box.online()) {
                    box.subscribe(new InetSocketAddress(packet.getAddress(), Box.PHONE_PUSH_PORT), duration, interval);
                }
            }
        }
    }

    private void onSmartConfig(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        in.readUTF();
        String ssid = in.readUTF();
        String password = in.readUTF();
        String joined = network(ssid, password);
        if (joined == null) {
            return;
        }
        for (Box box : all) {
            if (box.state == Box.State.PAIRING) {
                box.join(joined);
            }
        }
    }

    /** The network with this name and password; with no name (some vendors send none), the one with this password. */
    private String network(String ssid, String password) {
        for (Map.Entry<String, Object[]> network : networks.entrySet()) {
            if ((ssid.isEmpty() || network.getKey().equals(ssid)) && network.getValue()[0].equals(password)) {
                return network.getKey();
            }
        }
        return null;
    }

    private byte[] onAccessPoint(byte[] data) {
        Box box = null;
        for (Box b : all) {
            if (b.state == Box.State.AP) {
                box = b;
                break;
            }
        }
        Frame frame = box == null ? null : open(data, null);
        if (frame == null) {
            return null;
        }
        if (frame.code == Box.REQUEST_GET_WIFI) {
            ByteBuffer list = ByteBuffer.allocate(512).put((byte) networks.size());
            for (Map.Entry<String, Object[]> network : networks.entrySet()) {
                byte[] name = network.getKey().getBytes();
                list.put((byte) name.length).put((byte) (int) (Integer) network.getValue()[1]).put(name);
            }
            byte[] payload = new byte[list.position()];
            list.flip();
            list.get(payload);
            return seal(box.message(0, Box.REQUEST_GET_WIFI, payload), null);
        }
        if (frame.code == Box.REQUEST_SET_WIFI && frame.payload.length >= 64) {
            String ssid = new String(frame.payload, 0, 32).trim();
            String password = new String(frame.payload, 32, 32).trim();
            String joined = network(ssid, password);
            if (joined != null) {
                box.join(joined);
            }
            return seal(box.message(0, Box.REQUEST_SET_WIFI, new byte[]{(byte) (joined != null ? 0 : 1), 0, 0, 0}), null);
        }
        return null;
    }

    private DatagramSocket bind(int port) throws SocketException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        sockets.add(socket);
        return socket;
    }

    /** Runs a listener on its own thread until its socket is closed. */
    static void loop(String name, final Loop loop) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        loop.once();
                    } catch (SocketException e) {
                        return;
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    static byte[] bytes(DatagramPacket packet) {
        byte[] data = new byte[packet.getLength()];
        System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
        return data;
    }

    static byte[] message(int version, int code, byte[] payload) {
        byte[] p = payload == null ? new byte[0] : payload;
        return ByteBuffer.allocate(8 + p.length).put((byte) version).put((byte) 0).put((byte) code).put((byte) 0)
                .putShort((short) p.length).putShort((short) Crc16Util.GetCrc16(p, p.length)).put(p).array();
    }

    /** A local message, or null when it is short or fails its CRC. */
    static Frame parse(byte[] data) {
        if (data.length < 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        Frame frame = new Frame();
        frame.version = buffer.get();
        buffer.get();
        frame.code = buffer.get() & 0xFF;
        buffer.get();
        int length = buffer.getShort() & 0xFFFF;
        int crc = buffer.getShort() & 0xFFFF;
        if (buffer.remaining() < length) {
            return null;
        }
        frame.payload = new byte[length];
        buffer.get(frame.payload);
        return Crc16Util.GetCrc16(frame.payload, length) == crc ? frame : null;
    }

    /** A session frame around a message, AES-encrypted with the key when there is one. */
    static byte[] seal(byte[] message, String key) {
        byte[] body = key == null ? message : aes(true, message, key);
        return ByteBuffer.allocate(4 + body.length).putShort((short) body.length)
                .put((byte) (key == null ? 0 : 2)).put((byte) 0).put(body).array();
    }

    /** The message in a session frame, or null when it does not open. */
    static Frame open(byte[] data, String key) {
        if (data.length < 4) {
            return null;
        }
        int length = (data[0] & 0xFF) << 8 | data[1] & 0xFF;
        boolean secure = data[2] == 2;
        if (data.length < 4 + length || secure && key == null) {
            return null;
        }
        byte[] body = new byte[length];
        System.arraycopy(data, 4, body, 0, length);
        Frame frame = parse(secure ? aes(false, body, key) : body);
        if (frame != null) {
            frame.secure = secure;
        }
        return frame;
    }

    static Frame openHttp(byte[] data, String key) {
        byte[] plain = key == null ? data : aes(false, data, key);
        if (plain == null || plain.length < 4) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(plain);
        buffer.get();
        Frame frame = new Frame();
        frame.code = buffer.get() & 0xFF;
        int crc = buffer.getShort() & 0xFFFF;
        frame.payload = new byte[buffer.remaining()];
        buffer.get(frame.payload);
        return Crc16Util.GetCrc16(frame.payload, frame.payload.length) == crc ? frame : null;
    }

    static byte[] sealHttp(int code, byte[] payload, String key, boolean garbled) {
        int crc = Crc16Util.GetCrc16(payload, payload.length) ^ (garbled ? 1 : 0);
        byte[] plain = ByteBuffer.allocate(4 + payload.length).put((byte) 1).put((byte) code).putShort((short) crc)
                .put(payload).array();
        return key == null ? plain : aes(true, plain, key);
    }

    private static byte[] aes(boolean encrypt, byte[] data, String key) {
        try {
            return encrypt ? AesUtil.encrypt(data, key.getBytes()) : AesUtil.decrypt(data, key.getBytes());
        } catch (GeneralSecurityException e) {
            return encrypt ? null : new byte[0];
        }
    }

    /**
     * Starts the device stand-in on its own: args are the domain id, then boxes as
     * physicalDeviceId@ip[:lanMode[:securityMode]] (sub-domain 6562, online, on network "home" with
     * password "12345678"); a box written with a leading '+' waits for Wi-Fi provisioning instead,
     * with '^' it has its access point up. The boxes' state is a Boxes of its own (to share it with
     * the cloud stand-in, build both in one JVM with the same Boxes).
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length == 0) {
            System.out.println("usage: DeviceStandIn <majorDomainId> [+|^]physicalDeviceId@127.0.0.N[:lanMode[:securityMode]] ...");
            return;
        }
        DeviceStandIn lan = new DeviceStandIn(new Boxes(), Long.parseLong(args[0])).start();
        lan.addNetwork("home", "12345678", 80);
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            String[] parts = arg.replaceFirst("^[+^]", "").split("[@:]");
            Box box = lan.addBox(parts[0], parts[1], 6562, parts.length > 2 ? Integer.parseInt(parts[2]) : 0,
                    parts.length > 3 ? Integer.parseInt(parts[3]) : 1);
            if (arg.startsWith("^")) {
                box.state = Box.State.AP;
            } else if (!arg.startsWith("+")) {
                box.join("home");
            }
            System.out.println("box " + parts[0] + " at " + parts[1] + " " + box.state);
        }
        System.out.println("device stand-in on loopback; Ctrl-C ends it");
        Thread.currentThread().join();
    }
}
