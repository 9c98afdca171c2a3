/*
 * Tests pushes from CloudStandIn over the SDK's websocket. subscribedBox registers a user, binds
 * BOX1, installs a data receiver that stores every push in pushed, and subscribes to the box's
 * property topic. switchLine2 then changes the box state through the cloud so that a push follows,
 * and CloudBase's await waits on pushed. The tests cover unsubscribing, token refresh during the
 * socket login, reconnecting after a server restart, a login that cannot be refreshed, repeated
 * logout and login, and refused or missing heartbeats.
 */
package com.bradalin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.DeviceTopic;
import com.bradalin.service.Topic;
import com.bradalin.service.TopicData;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStandIn;

/** S10: websocket subscriptions and pushes from the cloud stand-in. */
public class PushTest extends CloudBase {
    /**
     * Holds the latest push; tests reset it to null before waiting for the next one.
     */
    private final AtomicReference<Object> pushed = new AtomicReference<>();

    @Test
    public void aBoxStateChangeIsPushedToItsSubscriberUntilUnsubscribed() throws Exception {
        Topic topic = subscribedBox("13500000001");
        switchLine2(0);
        TopicData data = (TopicData) await(pushed);
        assertEquals(Topic.PROPERTY, data.getType());
        assertEquals(SUB, data.getSubDomain());
        assertTrue(data.getValue(), data.getValue().contains("\"switchState\":false"));
        run(cb -> AC.deviceDataMgr().unSubscribe(topic, cb));
        // Cleared after unsubscribing; after switching back on and pausing 500 ms, it must still
        // be null.
        pushed.set(null);
        switchLine2(1);
        Thread.sleep(500);
        await(new AtomicReference<>("idle"));
        assertNull(pushed.get());
    }

    @Test
    public void aSocketLoginWithAnExpiredAccessTokenRefreshesItAndLogsInAgain() throws Exception {
        register("13500000002", "pw");
        ACUserDevice box = get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        // Access tokens are rejected but refresh still works, so the socket login has to refresh
        // before it succeeds.
        cloud.expireTokens(false);
        AC.deviceDataMgr().registerDataReceiver(pushed::set);
        run(cb -> AC.deviceDataMgr().subscribe(DeviceTopic.property(SUB, box.getDeviceId()), cb));
        switchLine2(0);
        // The push key is the bound device id written as a string.
        assertEquals(String.valueOf(box.getDeviceId()), ((TopicData) await(pushed)).getKey());
    }

    @Test
    public void afterTheCloudClosesTheSocketNormallyTheNextSubscribeConnectsAgain() throws Exception {
        subscribedBox("13500000003");
        // Restarting the server closes the socket, so the second subscribedBox must connect again
        // before the push can arrive.
        cloud.stop();
        cloud = CloudStandIn.start();
        subscribedBox("13500000003");
        switchLine2(0);
        assertEquals(Topic.PROPERTY, ((TopicData) await(pushed)).getType());
    }

    @Test
    public void aSocketLoginThatCannotBeRefreshedFailsTheSubscribe() throws Exception {
        register("13500000004", "pw");
        ACUserDevice box = get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        cloud.expireTokens(true);
        // With the refresh token dead too, the subscribe fails with 3516.
        assertEquals(3516, code(vresult(cb -> AC.deviceDataMgr().subscribe(DeviceTopic.property(SUB, box.getDeviceId()), cb))));
    }

    @Test
    public void eachLogoutEndsItsSocketAndTheNextLoginSubscribesAgain() throws Exception {
        Topic topic = subscribedBox("13500000005");
        // The websocket thread count taken after the first subscribe must be unchanged after four
        // logout, login and subscribe cycles; the 1000 ms sleep lets closed threads finish.
        long sockets = socketThreads();
        for (int i = 0; i < 4; i++) {
            AC.accountMgr().logout();
            login("13500000005", "pw");
            run(cb -> AC.deviceDataMgr().subscribe(topic, cb));
        }
        Thread.sleep(1000);
        assertEquals(sockets, socketThreads());
        switchLine2(0);
        assertEquals(Topic.PROPERTY, ((TopicData) await(pushed)).getType());
    }

    @Test
    public void aRefusedOrMissingHeartbeatConnectsAndSubscribesAgain() throws Exception {
        subscribedBox("13500000006");
        // The server forgets which sockets logged in, so it refuses the next heartbeat and the SDK
        // has to connect and subscribe again.
        cloud.forgetSocketLogins();
        pushAfterTheNextHeartbeat(); // the cloud refuses it
        cloud.forgetSocketLogins();
        // Reflection backdates the static socket manager's last heartbeat reply by 4 minutes, so
        // no reply appears to have come for that long when the next heartbeat is due.
        Field sockets = AC.class.getDeclaredField("sSocketManager"), last = sockets.getType().getDeclaredField("mLastHeartBeatResponse");
        sockets.setAccessible(true);
        last.setAccessible(true);
        last.setLong(sockets.get(null), System.currentTimeMillis() - Duration.ofMinutes(4).toMillis()); // no replies for 4 minutes
        pushAfterTheNextHeartbeat();
    }

    /** Runs the main looper past the heartbeat, then switches the box until a push arrives. */
    private void pushAfterTheNextHeartbeat() throws Exception {
        pushed.set(null);
        // Idling for 2 minutes lets main-looper tasks that are due within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        long end = System.currentTimeMillis() + 15000;
        // on flips between 0 and 1 each round, so every command changes the state and can produce
        // a push. Rounds repeat until a push arrives or 15 s pass, because the new subscription
        // may not be ready for the first switch.
        for (int on = 0; pushed.get() == null && System.currentTimeMillis() < end; on ^= 1) {
            switchLine2(on);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Topic.PROPERTY, ((TopicData) pushed.get()).getType());
    }

    private static long socketThreads() {
        // Counts live threads whose stack includes WebSocketClient.run.
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains("WebSocketClient.run")).count();
    }

    /** A new user with box 1 bound and its property topic subscribed; pushes go to {@link #pushed}. */
    private Topic subscribedBox(String phone) throws Exception {
        register(phone, "pw");
        ACUserDevice box = get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        Topic topic = DeviceTopic.property(SUB, box.getDeviceId());
        AC.deviceDataMgr().registerDataReceiver(pushed::set);
        run(cb -> AC.deviceDataMgr().subscribe(topic, cb));
        return topic;
    }

    private static void switchLine2(int on) throws Exception {
        byte[] cmd = ("{\"deviceType\":1,\"lineId\":2,\"switchState\":" + on + "}").getBytes(StandardCharsets.UTF_8);
        get(cb -> AC.bindMgr().sendToDeviceWithOption(SUB, BOX1, new ACDeviceMsg(66, cmd), 2, cb));
    }
}
