/*
 * Exercises the bind manager against CloudStandIn with the sub-domain and box ids from CloudBase.
 * The tests cover binding, listing and paging boxes, renaming, device profiles, sharing with a
 * second account, ownership transfer and unbinding. They also cover messages answered from a box's
 * state, the error codes that binding rules produce, and when the device list falls back to a
 * local cache. Several tests switch users by logging out and then registering or logging in, so
 * that each step runs under the intended account.
 */
package com.bradalin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceUser;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** S2: binding, listing, sharing and messages to a box through the cloud stand-in. */
public class BindTest extends CloudBase {

    @Test
    public void bindListShareAndUnbind() throws Exception {
        // BOX1 is bound with a name, and BOX3 is bound without one.
        ACUserInfo owner = register("13900000001", "pw");
        ACUserDevice box = get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, "Kitchen", cb));
        long id = box.getDeviceId();
        get(cb -> AC.bindMgr().bindDevice(SUB, BOX3, null, cb));
        List<ACUserDevice> all = get(AC.bindMgr()::listDevicesWithStatus);
        assertEquals(2, all.size());
        assertEquals("Kitchen", all.get(0).getName());
        // BOX1 reports status 1 and BOX3 status 0, matching isDeviceOnline answering false for
        // BOX3 below.
        assertEquals(1, all.get(0).getStatus());
        assertEquals(0, all.get(1).getStatus());
        // 6562 is the sub-domain id that bound devices report, as
        // activatedBoxHasItsInfoAndCanBeBound asserts.
        assertEquals(2, (int) get(cb -> AC.bindMgr().getDeviceCount(6562, cb)));
        // With the arguments 1 and 5, the first device returned is BOX3, the second of the two
        // bound boxes.
        List<ACUserDevice> page = get(cb -> AC.bindMgr().getDevices(6562, 1, 5, cb));
        assertEquals(BOX3, page.get(0).getPhysicalDeviceId());
        assertFalse(get(cb -> AC.bindMgr().isDeviceOnline(SUB, 0, BOX3, cb)));
        assertTrue(get(cb -> AC.bindMgr().isDeviceBound(BOX1, cb)));
        run(cb -> AC.bindMgr().changeName(SUB, id, "Hall", cb));
        ACObject room = new ACObject();
        room.put("room", "hall");
        run(cb -> AC.bindMgr().setDeviceProfile(SUB, id, room, cb));
        ACObject profile = get(cb -> AC.bindMgr().getDeviceProfile(SUB, id, cb));
        assertEquals("hall", profile.getString("room"));

        // The owner fetches the share code, and a second account then binds the same box with it
        // and gets the same device id.
        String share = get(cb -> AC.bindMgr().getShareCode(SUB, id, cb));
        AC.accountMgr().logout();
        ACUserInfo guest = register("13900000002", "pw");
        assertEquals(id, ((ACUserDevice) get(cb -> AC.bindMgr().bindDeviceWithShareCode(share, cb))).getDeviceId());
        AC.accountMgr().logout();
        login("13900000001", "pw");
        List<ACDeviceUser> users = get(cb -> AC.bindMgr().listUsers(SUB, id, cb));
        assertEquals(2, users.size());
        // The owner is listed first with user type 1, and the guest follows under the nick name
        // that register gave it.
        assertEquals(1, users.get(0).getUserType());
        assertEquals("nick13900000002", users.get(1).getName());
        // The owner removes the guest, binds the guest again by phone, hands ownership over and
        // then unbinds itself, which leaves it only BOX3.
        run(cb -> AC.bindMgr().unbindDeviceWithUser(SUB, guest.getUserId(), id, cb));
        assertEquals(1, ((List<?>) get(cb -> AC.bindMgr().listUsers(SUB, id, cb))).size());
        run(cb -> AC.bindMgr().bindDeviceWithUser(SUB, id, "13900000002", cb));
        run(cb -> AC.bindMgr().changeOwner(SUB, id, guest.getUserId(), cb));
        run(cb -> AC.bindMgr().unbindDevice(SUB, id, cb));
        assertEquals(1, ((List<?>) get(AC.bindMgr()::listDevices)).size());
        AC.accountMgr().logout();
        login("13900000002", "pw");
        List<ACUserDevice> mine = get(AC.bindMgr()::listDevices);
        // The guest is now the owner, and once it unbinds too, BOX1 is no longer bound to anyone.
        assertEquals(guest.getUserId(), mine.get(0).getOwner());
        run(cb -> AC.bindMgr().unbindDevice(SUB, id, cb));
        assertFalse(get(cb -> AC.bindMgr().isDeviceBound(BOX1, cb)));
        assertTrue(owner.getUserId() != guest.getUserId());
    }

    @Test
    public void aMessageThroughTheCloudIsAnsweredFromTheBoxState() throws Exception {
        register("13900000003", "pw");
        get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        ACDeviceMsg off = new ACDeviceMsg(66, "{\"deviceType\":1,\"lineId\":2,\"switchState\":0}".getBytes(StandardCharsets.UTF_8));
        ACDeviceMsg reply = get(cb -> AC.bindMgr().sendToDeviceWithOption(SUB, BOX1, off, 2, cb));
        assertEquals(66, reply.getCode());
        assertEquals(0, json(reply).get("result").getAsInt());
        ACDeviceMsg query = new ACDeviceMsg(64, "{}".getBytes(StandardCharsets.UTF_8));
        cloud.expireTokens(false); // the retry after the token refresh sends the body again
        reply = get(cb -> AC.bindMgr().sendToDeviceWithOption(SUB, BOX1, query, 2, cb));
        JsonObject line2 = json(reply).getAsJsonObject("stateInfo").getAsJsonArray("values").get(1).getAsJsonObject();
        assertEquals(2, line2.get("lineId").getAsInt());
        assertEquals(0, line2.get("switchState").getAsInt());
    }

    @Test
    public void bindingRulesComeBackAsErrors() throws Exception {
        register("13900000004", "pw");
        // A physical id that the server does not know fails with 6007.
        assertEquals(6007, code(result(cb -> AC.bindMgr().bindDevice(SUB, "ANX9999999999999", null, cb))));
        ACUserDevice box = get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        get(cb -> AC.bindMgr().bindDevice(SUB, BOX3, null, cb));
        ACDeviceMsg query = new ACDeviceMsg(64, "{}".getBytes(StandardCharsets.UTF_8));
        // Messaging BOX3, which bindListShareAndUnbind shows as offline, fails with 3811.
        assertEquals(3811, code(result(cb -> AC.bindMgr().sendToDeviceWithOption(SUB, BOX3, query, 2, cb))));
        AC.accountMgr().logout();
        register("13900000005", "pw");
        // A second account can neither bind BOX1 while the first holds it (3807) nor message it or
        // fetch its share code (3808), and an unknown share code gives 3810.
        assertEquals(3807, code(result(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb))));
        assertEquals(3808, code(result(cb -> AC.bindMgr().sendToDeviceWithOption(SUB, BOX1, query, 2, cb))));
        assertEquals(3808, code(result(cb -> AC.bindMgr().getShareCode(SUB, box.getDeviceId(), cb))));
        assertEquals(3810, code(result(cb -> AC.bindMgr().bindDeviceWithShareCode("NOSUCH00", cb))));
    }

    @Test
    public void theDeviceListFallsBackToTheCacheOnlyWhenTheCloudCannotBeReached() throws Exception {
        register("13900000006", "pw");
        get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, "Cached", cb));
        assertEquals(1, ((List<?>) get(AC.bindMgr()::listDevicesWithStatus)).size());
        // With refresh dead the server can still be reached, so the call fails with 3516 and the
        // cache is not used.
        cloud.expireTokens(true);
        assertEquals(3516, code(result(AC.bindMgr()::listDevicesWithStatus)));
        // Once the server is down, listDevicesWithStatus returns the cached list with its name,
        // while listDevices fails with INTERNET_ERROR.
        cloud.stop();
        List<ACUserDevice> cached = get(AC.bindMgr()::listDevicesWithStatus);
        assertEquals("Cached", cached.get(0).getName());
        assertEquals(ACException.INTERNET_ERROR, code(result(AC.bindMgr()::listDevices)));
        // A new server is started so that stopCloud has a running one to stop after the test.
        cloud = standin.cloud.CloudStandIn.start();
    }

    /**
     * Decodes a reply body as UTF-8 JSON and returns its top-level object.
     */
    private static JsonObject json(ACDeviceMsg msg) {
        return JsonParser.parseString(new String(msg.getContent(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
