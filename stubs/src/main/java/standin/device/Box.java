package standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.cloud.Boxes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (not a real device): one distribution box on the LAN side, with its own loopback address.
 * It answers local control over UDP (port 6689), TCP (9689) and HTTP (9200, /appGetLanData) in the
 * frame layouts of the SDK's local protocol, keyed by its security mode, and hands each message to
 * {@link Boxes#sendToDevice}, which keeps the box's state (shared with the cloud stand-in when both
 * are given the same Boxes). Its state: PAIRING (listens for smart config), AP (its own access
 * point is up), ONLINE (joined a Wi-Fi network, answers finds and control, pushes to subscribers)
 * or SILENT (powered off: answers nothing).
 */
public class Box {
    public enum State {PAIRING, AP, ONLINE, SILENT}

    static final int UDP_PORT = 6689;
    static final int PHONE_PUSH_PORT = 8690;
    static final int TCP_PORT = 9689;
    static final int HTTP_PORT = 9200;
    /** How long after joining a network the box still reports that it is being configured. */
    static final long CONFIGURING_MS = 60000;
    static final int PCT_STATE_CONNECT_CLOUD = 6;
    static final int PCT_STATE_ONLINE = 7;
    static final int REQUEST_GET_WIFI = 1;
    static final int REQUEST_SET_WIFI = 2;
    static final int REQUEST_STATUS = 3;
    /** The code of the box's pushes, carrying its info and totals (the reply to message 74, which fits the phone's 512 bytes). */
    static final int PUSH_STATE = 200;
    static final int QUERY_BOX_INFO = 74;

    public final String physicalDeviceId;
    public final InetAddress ip;
    public final long subDomainId;
    public final int lanMode;
    public final int securityMode;
    /** The key of DYNAMIC_ENCRYPTED mode (the one the cloud hands out with the binding). */
    public volatile String aesKey;
    public volatile State state;
    /** When set, the box's replies carry a wrong CRC, as a damaged link would. */
    public volatile boolean garbled;
    public volatile String ssid;

    private final DeviceStandIn lan;
    private volatile long joinedAt;
    private final Map<SocketAddress, long[]> subscribers = new ConcurrentHashMap<>();
    private DatagramSocket udp;
    private ServerSocket tcp;
    private HttpServer http;

    Box(DeviceStandIn lan, String physicalDeviceId, String ip, long subDomainId, int lanMode, int securityMode)
            throws IOException {
        this.lan = lan;
        this.physicalDeviceId = physicalDeviceId;
        this.ip = InetAddress.getByName(ip);
        this.subDomainId = subDomainId;
        this.lanMode = lanMode;
        this.securityMode = securityMode;
        this.state = State.PAIRING;
    }

    void start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(ip, UDP_PORT));
        DeviceStandIn.loop("box-udp " + physicalDeviceId, new DeviceStandIn.Loop() {
            @Override
            public void once() throws IOException {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                udp.receive(packet);
                byte[] reply = onUdp(DeviceStandIn.bytes(packet));
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        });
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(ip, TCP_PORT));
        DeviceStandIn.loop("box-tcp " + physicalDeviceId, new DeviceStandIn.Loop() {
            @Override
            public void once() throws IOException {
                final Socket socket = tcp.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onTcp(socket);
                    }
                }).start();
            }
        });
        http = HttpServer.create(new InetSocketAddress(ip, HTTP_PORT), 0);
        http.createContext("/appGetLanData", this::onHttp);
        http.start();
    }

    void close() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
    }

    /** The key of the box's security mode: none, the static one made from its id, or the dynamic one. */
    String key() {
        if (securityMode == 1) {
            String id = physicalDeviceId;
            return id.length() > 16 ? id.substring(0, 16) : "0000000000000000".substring(id.length()) + id;
        }
        return securityMode == 2 ? aesKey : null;
    }

    /** Joins the Wi-Fi network: it then answers finds, reporting for a while that it is being configured. */
    public void join(String ssid) {
        this.ssid = ssid;
        joinedAt = System.currentTimeMillis();
        state = State.ONLINE;
    }

    void sendFrom(byte[] data, SocketAddress to) throws IOException {
        udp.send(new DatagramPacket(data, data.length, to));
    }

    boolean online() {
        return state == State.ONLINE;
    }

    /** The device info block of find replies and pushes: ip, domains, lan and security mode, id. */
    byte[] info() {
        byte[] id = physicalDeviceId.getBytes();
        return ByteBuffer.allocate(16 + id.length).put(ip.getAddress())
                .put(ByteBuffer.allocate(8).putLong(lan.majorDomainId << 16).array(), 0, 6)
                .putShort((short) subDomainId).put((byte) lanMode).put((byte) securityMode)
                .put((byte) 0).put((byte) id.length).put(id).array();
    }

    /** A local message of this box, with its CRC spoiled when the box is garbled. */
    byte[] message(int version, int code, byte[] payload) {
        byte[] bytes = DeviceStandIn.message(version, code, payload);
        if (garbled) {
            bytes[7] ^= 1;
        }
        return bytes;
    }

    private byte[] onUdp(byte[] data) {
        if (!online()) {
            return null;
        }
        DeviceStandIn.Frame frame = DeviceStandIn.open(data, key());
        if (frame == null) {
            return null;
        }
        if (frame.code == REQUEST_STATUS) {
            boolean configuring = System.currentTimeMillis() - joinedAt < CONFIGURING_MS;
            byte[] id = physicalDeviceId.getBytes();
            byte[] status = ByteBuffer.allocate(6 + id.length).put((byte) lan.linkQuality(ssid))
                    .put((byte) (configuring ? PCT_STATE_CONNECT_CLOUD : PCT_STATE_ONLINE))
                    .put((byte) (configuring ? 1 : 0)).put(new byte[3]).put(id).array();
            return DeviceStandIn.seal(message(0, REQUEST_STATUS, status), frame.secure ? key() : null);
        }
        return DeviceStandIn.seal(control(frame), frame.secure ? key() : null);
    }

    private void onTcp(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (online()) {
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] data = new byte[4 + ((head[0] & 0xFF) << 8 | head[1] & 0xFF)];
                System.arraycopy(head, 0, data, 0, 4);
                in.readFully(data, 4, data.length - 4);
                DeviceStandIn.Frame frame = DeviceStandIn.open(data, key());
                if (frame == null) {
                    return;
                }
                out.write(DeviceStandIn.seal(control(frame), frame.secure ? key() : null));
                out.flush();
            }
        } catch (IOException e) {
            // the phone closed the connection
        }
    }

    private void onHttp(HttpExchange exchange) throws IOException {
        try (HttpExchange x = exchange) {
            byte[] body = x.getRequestBody().readAllBytes();
            DeviceStandIn.Frame frame = online() ? DeviceStandIn.openHttp(body, key()) : null;
            if (frame == null) {
                x.sendResponseHeaders(400, -1);
                return;
            }
            Boxes.Reply reply = lan.boxes.sendToDevice(physicalDeviceId, frame.code, frame.payload);
            byte[] out = DeviceStandIn.sealHttp(reply.code, reply.content, key(), garbled);
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
        }
    }

    private byte[] control(DeviceStandIn.Frame frame) {
        Boxes.Reply reply = lan.boxes.sendToDevice(physicalDeviceId, frame.code, frame.payload);
        return message(0, reply.code, reply.content);
    }

    /** A phone asked for pushes (message 41): every interval seconds for duration seconds. */
    void subscribe(SocketAddress phone, int durationS, int intervalS) {
        long now = System.currentTimeMillis();
        subscribers.put(phone, new long[]{now + durationS * 1000L, Math.max(intervalS, 1) * 1000L, now});
    }

    /** Pushes the box's state to the subscribers whose turn it is. */
    void push() throws IOException {
        long now = System.currentTimeMillis();
        for (Map.Entry<SocketAddress, long[]> entry : subscribers.entrySet()) {
            long[] s = entry.getValue();
            if (now > s[0] || !online()) {
                subscribers.remove(entry.getKey());
            } else if (now >= s[2]) {
                s[2] = now + s[1];
                byte[] state = lan.boxes.sendToDevice(physicalDeviceId, QUERY_BOX_INFO, "{}".getBytes()).content;
                byte[] info = info();
                byte[] payload = ByteBuffer.allocate(info.length + state.length).put(info).put(state).array();
                byte[] data = DeviceStandIn.seal(message(5, PUSH_STATE, payload), null);
                sendFrom(data, entry.getKey());
            }
        }
    }
}
