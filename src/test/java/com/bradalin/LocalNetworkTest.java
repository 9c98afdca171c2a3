/*
 * Drives the SDK's local-network features against boxes on loopback addresses. The find and send
 * helpers wrap findLocalDevice and sendToDeviceWithOption with result-keeping callbacks and wait
 * for the outcome. The tests cover discovery and control in lan modes 0, 1 and 2, and the link
 * quality of found boxes. They also cover skipping a too-short UDP packet, a linking find that
 * outlives an earlier find, pushed data with appear and disappear events, and listing and joining
 * networks in AP mode. The last test checks the errors of local control: a garbled reply, an
 * unknown device and no Wi-Fi.
 */
package com.bradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACWifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.device.Box;

/** S11: LAN find, linking find, local control per lan mode, local data and observers, AP Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class LocalNetworkTest extends LocalBase {

    @SuppressWarnings("unchecked")
    private List<ACDeviceFind> find() throws Exception {
        AtomicReference<Object> found = new AtomicReference<>();
        AC.findLocalDevice(1500, LocalBase.<List<ACDeviceFind>>into(found));
        return (List<ACDeviceFind>) await(found, 5000);
    }

    /**
     * Sends to subdomain "box" with the given routing option and returns the reply ACDeviceMsg or
     * the ACException.
     */
    private Object send(String id, int code, String json, int option) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        AC.bindMgr().sendToDeviceWithOption("box", id, new ACDeviceMsg(code, json.getBytes()), option,
                LocalBase.<ACDeviceMsg>into(reply));
        return await(reply, 5000);
    }

    @Test
    public void findsBoxesAndControlsThemInEachLanMode() throws Exception {
        // Three online boxes, one per lan mode, plus one box that never joins "home"; the find
        // below expects exactly three.
        box("TCPBOX0000000001", 2, 0, true);
        box("UDPBOX0000000002", 3, 1, true);
        box("HTTPBOX000000003", 4, 2, true);
        box("NEWBOX0000000004", 5, 0, false);
        List<ACDeviceFind> finds = find();
        assertEquals(3, finds.size());
        for (ACDeviceFind find : finds) {
            assertEquals(SUB, find.getSubDomainId());
            assertEquals(1, find.getSecurityMode());
            // The reply must carry the same code 64 under both ONLY_LOCAL and LOCAL_FIRST routing.
            ACDeviceMsg reply = (ACDeviceMsg) send(find.getPhysicalDeviceId(), 64, "{}", AC.ONLY_LOCAL);
            assertEquals(find.getPhysicalDeviceId(), 64, reply.getCode());
            reply = (ACDeviceMsg) send(find.getPhysicalDeviceId(), 64, "{}", AC.LOCAL_FIRST);
            assertEquals(64, reply.getCode());
        }

        AtomicReference<Object> quality = new AtomicReference<>();
        // Every box must report 80, the strength LocalBase gives "home" through addNetwork.
        AC.getLocalDeviceWifiLinkQuality(finds, 1000, LocalBase.<List<ACDeviceFind>>into(quality));
        for (ACDeviceFind find : (List<ACDeviceFind>) await(quality, 3000)) {
            assertEquals(80, find.getLinkQuality());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFindSkipsAPacketShorterThanItsHeader() throws Exception {
        box("SHORTBOX00000001", 2, 0, true);
        AtomicReference<Object> found = new AtomicReference<>();
        AC.findLocalDevice(1500, LocalBase.<List<ACDeviceFind>>into(found));
        // The pause lets the find get going before the stray packet is sent. The three-byte packet
        // must then be skipped without ending the find or losing the real box.
        Thread.sleep(200);
        try (DatagramSocket stray = new DatagramSocket()) {
            stray.send(new DatagramPacket(new byte[]{1, 2, 3}, 3, InetAddress.getLoopbackAddress(), 8689));
        }
        assertEquals("SHORTBOX00000001", ((List<ACDeviceFind>) await(found, 5000)).get(0).getPhysicalDeviceId());
    }

    @Test
    public void linkingFindReportsABoxThatJustJoined() throws Exception {
        // Lan mode 1 and not yet joined, so the box can only be reported after it joins below.
        Box box = box("LINKBOX000000001", 2, 1, false);
        AtomicReference<Object> found = new AtomicReference<>();
        // A find started just before (as after a bind) ends meanwhile: it must not end the linking find.
        AC.findLocalDevice(1000, LocalBase.<List<ACDeviceFind>>into(new AtomicReference<>()));
        AC.findLinkingDevice(3000, LocalBase.<ACDeviceFind>into(found));
        // Waits past the first find's one-second end before joining, so the linking find must
        // still be running on its own.
        Thread.sleep(1500);
        box.join("home");
        assertEquals("LINKBOX000000001", ((ACDeviceFind) await(found, 5000)).getPhysicalDeviceId());
    }

    @Test
    public void localDataAndObserversFollowABoxThatAppearsAndGoesSilent() throws Exception {
        Box box = box("PUSHBOX000000001", 2, 0, true);
        final List<String> events = new ArrayList<>();
        final AtomicReference<Object> data = new AtomicReference<>();
        final AtomicReference<Object> gone = new AtomicReference<>();
        AC.LocalDeviceObserver observer = new AC.LocalDeviceObserver() {
            @Override
            public void onDeviceChanged(ACDeviceFind device, boolean appeared) {
                events.add(device.getPhysicalDeviceId() + " " + appeared);
                if (!appeared) {
                    gone.set(device);
                }
            }
        };
        AC.LocalDataReceiver receiver = new AC.LocalDataReceiver() {
            @Override
            public void onDataReceive(long id, String physicalDeviceId, ACDeviceMsg msg) {
                // compareAndSet keeps only the first pushed message, so later pushes cannot
                // replace it before the assertion.
                data.compareAndSet(null, msg);
            }
        };
        AC.registerLocalDeviceObserver(observer);
        AC.registerLocalDataReceiver(receiver);
        try {
            assertEquals(200, ((ACDeviceMsg) await(data, 5000)).getCode());
            box.state = Box.State.SILENT;
            // Each pass moves the simulated clock five seconds and sleeps one real second. This
            // repeats for up to sixteen real seconds, until the observer reports the box gone.
            long end = System.currentTimeMillis() + 16000;
            while (gone.get() == null && System.currentTimeMillis() < end) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
                Thread.sleep(1000);
            }
            // Exactly one appear event and one disappear event, in that order.
            assertEquals("[PUSHBOX000000001 true, PUSHBOX000000001 false]", events.toString());
        } finally {
            // Unregistering in finally keeps these listeners off later tests even when an
            // assertion fails.
            AC.unregisterLocalDataReceiver(receiver);
            AC.unregisterLocalDeviceObserver(observer);
        }
    }

    @Test
    public void accessPointListsNetworksAndJoinsTheOneSet() throws Exception {
        Box box = box("APBOX00000000001", 2, 0, false);
        // With the box in AP state, getWifiFromAP must list both networks added in LocalBase, with
        // their strengths as rssi.
        box.state = Box.State.AP;
        AtomicReference<Object> list = new AtomicReference<>();
        AC.getWifiFromAP(2000, LocalBase.<List<ACWifiInfo>>into(list));
        List<String> names = new ArrayList<>();
        for (ACWifiInfo info : (List<ACWifiInfo>) await(list, 4000)) {
            names.add(info.getSsid() + " " + info.getRssi());
        }
        assertTrue(names.toString(), names.contains("home 80") && names.contains("office 40"));

        // A wrong password gives some ACException, and this 37-byte passphrase gives
        // INVALID_PARAMETERS. The right password succeeds, leaving the box ONLINE and findable.
        assertTrue(setWifi("home", "wrong") instanceof ACException);
        assertEquals(ACException.INVALID_PARAMETERS, ((ACException) setWifi("home", "a WPA passphrase longer than 32 bytes")).getErrorCode());
        assertEquals("ok", setWifi("home", "12345678"));
        assertEquals(Box.State.ONLINE, box.state);
        assertEquals("APBOX00000000001", find().get(0).getPhysicalDeviceId());
    }

    /**
     * Waits like await does, with success recorded as the string "ok".
     */
    private Object setWifi(String ssid, String password) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        AC.setWifiToAP(ssid, password, 2000, new VoidCallback() {
            @Override
            public void success() {
                result.set("ok");
            }

            @Override
            public void error(ACException e) {
                result.set(e);
            }
        });
        return await(result, 4000);
    }

    @Test
    public void errorsOfLocalControl() throws Exception {
        Box box = box("CRCBOX0000000001", 2, 0, true);
        // A find comes first so the box is known for local sending. Once the box is garbled, its
        // reply fails with INTERNAL_ERROR and a message mentioning CRC.
        find();
        box.garbled = true;
        ACException crc = (ACException) send("CRCBOX0000000001", 64, "{}", AC.ONLY_LOCAL);
        assertEquals(ACException.INTERNAL_ERROR, crc.getErrorCode());
        assertTrue(crc.getMessage(), crc.getMessage().contains("CRC"));
        // An id that no find has reported gives ENTRY_EMPTY. With Wi-Fi off, the same known box
        // gives NO_WIFI_CONNECTED.
        assertEquals(ACException.ENTRY_EMPTY, ((ACException) send("NOTHERE000000001", 64, "{}", AC.ONLY_LOCAL)).getErrorCode());
        wifi(false);
        assertEquals(ACException.NO_WIFI_CONNECTED, ((ACException) send("CRCBOX0000000001", 64, "{}", AC.ONLY_LOCAL)).getErrorCode());
    }
}
