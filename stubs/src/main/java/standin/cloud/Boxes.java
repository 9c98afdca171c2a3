package standin.cloud;

import java.util.Map;

/**
 * Stand-in (not the real product): the distribution boxes behind the cloud stand-in. It keeps each
 * box's breakers and answers the messages the app sends to a box and the app's custom service
 * calls from that state. A command that changes a box's state pushes the new state to the
 * websocket subscribers through {@link #pusher}.
 */
public class Boxes {

    /** A box's reply to a message: the message code and raw content. */
    public static final class Reply {
        public final int code;
        public final byte[] content;

        public Reply(int code, byte[] content) {
            this.code = code;
            this.content = content;
        }
    }

    /** Hands a changed state to the websocket side: frame "deviceData", topic type and key (device id). */
    public interface Pusher {
        void push(String subDomain, String type, String key, Object value);
    }

    public static volatile Pusher pusher;

    /** A message sent to the box with this physical id (cloud sendToDevice, or LAN control). */
    public Reply sendToDevice(String physicalDeviceId, int code, byte[] content) {
        throw new UnsupportedOperationException("message " + code + " to " + physicalDeviceId);
    }

    /** A call of the app's custom service (AC.sendToService): method name and request keys to reply keys. */
    public Map<String, Object> callService(String subDomain, String method, Map<String, Object> request, long userId) {
        throw new UnsupportedOperationException("service method " + method);
    }
}
