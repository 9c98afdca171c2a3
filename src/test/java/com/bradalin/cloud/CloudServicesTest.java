/*
 * Covers the remaining cloud managers against CloudStandIn: OTA checks and confirmation, product
 * lookup, ranking values, weather data, device activation, custom service messages, and file
 * upload, avatar and feedback. Most tests register an account first. The expected values come
 * either from data the server holds or from what the same test stored earlier. Results are read
 * through CloudBase's get, run and code, and the OTA test also reads the SDK's event log through
 * Robolectric's ShadowLog.
 */
package com.bradalin.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACAQI;
import com.bradalin.service.ACDevice;
import com.bradalin.service.ACDeviceActive;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPM25;
import com.bradalin.service.ACProduct;
import com.bradalin.service.ACRankingCount;
import com.bradalin.service.ACRankingValue;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;
import com.bradalin.service.ACWeather;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import standin.cloud.CloudStandIn;

/** S4 OTA, S5 products, S6 ranking, S7 weather, S8 device registry, S9 custom service, S13 files and feedback. */
public class CloudServicesTest extends CloudBase {

    @Test
    public void otaCheckConfirmAndDone() throws Exception {
        register("13600000001", "pw");
        ACUserDevice box = get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        get(cb -> AC.bindMgr().bindDevice(SUB, BOX2, null, cb));
        ACOTACheckInfo check = new ACOTACheckInfo(box.getDeviceId(), BOX1, null, 1, "", "");
        // BOX1 has an update to 1.1.0 with one file, while BOX2, checked with device id 0, has
        // none.
        ACOTAUpgradeInfo info = get(cb -> AC.otaMgr().checkUpdate(SUB, check, cb));
        assertTrue(info.isUpdate());
        assertEquals("1.1.0", info.getTargetVersion());
        assertEquals(1, info.getFiles().size());
        ACOTAUpgradeInfo none = get(cb -> AC.otaMgr().checkUpdate(SUB, new ACOTACheckInfo(0, BOX2, null, 1, "", ""), cb));
        assertFalse(none.isUpdate());
        // After confirmUpdate, the next check reports status 1.
        run(cb -> AC.otaMgr().confirmUpdate(SUB, box.getDeviceId(), "1.1.0", 1, cb));
        assertEquals(1, ((ACOTAUpgradeInfo) get(cb -> AC.otaMgr().checkUpdate(SUB, check, cb))).getStatus());
        // Once the move from 1.0.0 to 1.1.0 is reported as done, no update is pending.
        run(cb -> AC.otaMgr().otaMediaDone(SUB, BOX1, "1.0.0", "1.1.0", cb));
        assertFalse(((ACOTAUpgradeInfo) get(cb -> AC.otaMgr().checkUpdate(SUB, check, cb))).isUpdate());
        // A failed check is tracked with its error, not as a success.
        assertEquals(ACException.INVALID_PARAMETERS, code(result(cb -> AC.otaMgr().checkUpdate("", check, cb))));
        // The last ACEvent log line must carry the error code of the failed check just above.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("ACEvent");
        assertTrue(events.get(events.size() - 1).msg.contains("\"error_code\":" + ACException.INVALID_PARAMETERS));
    }

    @Test
    public void products() throws Exception {
        // No account is registered here, so the products are fetched without a session.
        List<ACProduct> all = get(AC.productMgr()::fetchAllProducts);
        assertEquals(6562, all.get(0).getSubDomainId());
        ACProduct one = get(cb -> AC.productMgr().fetchProduct(SUB, cb));
        assertEquals("Distribution box", one.getName());
    }

    @Test
    public void rankingComputedFromWhatWasSet() throws Exception {
        // All calls share one timestamp, so every value lands in the same day period.
        long now = System.currentTimeMillis();
        ACUserInfo a = register("13600000002", "pw");
        // The first user sets 10 and then adds 5, ending at 15; the second user then sets 12.
        run(cb -> AC.rankingMgr().set("energy", now, 10, cb));
        run(cb -> AC.rankingMgr().inc("energy", now, 5, cb));
        AC.accountMgr().logout();
        ACUserInfo b = register("13600000003", "pw");
        run(cb -> AC.rankingMgr().set("energy", now, 12, cb));
        // In descending order, the second user's 12 ranks second behind the first user's 15.
        ACRankingValue mine = get(cb -> AC.rankingMgr().get("energy", "day", now, "desc", cb));
        assertEquals(12, mine.getValue(), 0);
        assertEquals(2, mine.getPlace());
        // Asking for one entry returns the first user with 15.
        List<ACRankingValue> top = get(cb -> AC.rankingMgr().ranks("energy", "day", now, 1, "desc", cb));
        assertEquals(a.getUserId(), top.get(0).getUid());
        assertEquals(15, top.get(0).getValue(), 0);
        ACRankingCount total = get(cb -> AC.rankingMgr().totalCount("energy", "day", now, cb));
        assertEquals(2, total.getCount());
        // Of the values 15 and 12, only 12 lies between 11 and 13, so the range count is 1 against
        // a total of 2.
        ACRankingCount range = get(cb -> AC.rankingMgr().rangeCount("energy", "day", now, 11, 13, cb));
        assertEquals(1, range.getCount());
        for (ACRankingCount count : List.of(total, range)) { // the day's start, a millisecond time
            assertTrue(count.getTimestamp() <= now && count.getTimestamp() > now - 2 * 86_400_000L);
        }
        // With these arguments the first entry returned is the second-placed user.
        List<ACRankingValue> second = get(cb -> AC.rankingMgr().scan("energy", "day", now, 2, 2, "desc", cb));
        assertEquals(b.getUserId(), second.get(0).getUid());
    }

    @Test
    public void weatherPm25AndAqi() throws Exception {
        register("13600000004", "pw");
        // The expected figures come from weather data that the server holds for each city.
        ACPM25 pm = get(cb -> AC.weatherMgr().getLatestPM25("hangzhou", cb));
        assertEquals(38, pm.getAvg());
        assertEquals("2024-05-01 09:00:00", pm.getTimestamp());
        List<ACAQI> aqi = get(cb -> AC.weatherMgr().getLastDaysAqi("hangzhou", 2, cb));
        assertEquals(2, aqi.size());
        assertEquals(55, aqi.get(1).getAqi());
        // Asking for 5 hours of beijing weather yields 2 entries, the second with temperature
        // 17.5.
        List<ACWeather> hours = get(cb -> AC.weatherMgr().getLastHoursWeather("beijing", 5, cb));
        assertEquals(2, hours.size());
        assertEquals(17.5, hours.get(1).getTemperature(), 0);
        // A city with no data fails with 3920.
        assertEquals(3920, code(result(cb -> AC.weatherMgr().getLatestAqi("atlantis", cb))));
    }

    @Test
    public void activatedBoxHasItsInfoAndCanBeBound() throws Exception {
        register("13600000005", "pw");
        // The device and module versions passed to activation come back from getDeviceInfo, and
        // the activated id can then be bound under sub-domain 6562.
        run(cb -> AC.deviceMgr().activateDevice(SUB, new ACDeviceActive("ANX00000000000A1", "1.2.0", "A0:B1:C2:00:00:A1",
                "3.0.1", null, null), cb));
        ACDevice info = get(cb -> AC.deviceMgr().getDeviceInfo(SUB, "ANX00000000000A1", cb));
        assertEquals("1.2.0", info.getDeviceVersion());
        assertEquals("3.0.1", info.getModuleVersion());
        ACUserDevice bound = get(cb -> AC.bindMgr().bindDevice(SUB, "ANX00000000000A1", null, cb));
        assertEquals(6562, bound.getSubDomainId());
    }

    @Test
    public void customServiceSignedAndUnsigned() throws Exception {
        register("13600000006", "pw");
        get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        ACMsg rename = new ACMsg();
        rename.setName("setLineName");
        rename.put("physicalDeviceId", BOX1);
        rename.put("deviceType", 1);
        rename.put("lineId", 2);
        rename.put("lineName", "Lights");
        get(cb -> AC.sendToService(SUB, "box-data", 1, rename, cb));
        ACMsg messages = new ACMsg();
        messages.setName("queryMessages");
        messages.put("physicalDeviceId", BOX1);
        ACMsg reply = get(cb -> AC.sendToServiceWithoutSign(SUB, "box-data", 1, messages, cb));
        assertTrue(reply.getList("messages").toString().contains("Lights"));
    }

    @Test
    public void fileUploadDownloadAvatarAndFeedback() throws Exception {
        register("13600000007", "pw");
        // Three bytes are uploaded, then read back through the download URL over HTTPS and
        // compared byte for byte.
        ACFileInfo file = new ACFileInfo(false, "feedback", "pic.jpg");
        file.setData(new byte[]{9, 8, 7});
        run(cb -> AC.fileMgr().uploadFile(file, null, cb));
        String url = get(cb -> AC.fileMgr().getDownloadUrl(file, 60, cb));
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        assertArrayEquals(new byte[]{9, 8, 7}, conn.getInputStream().readAllBytes());
        // setAvatar returns a value that the profile then holds under _avatar.
        String avatar = get(cb -> AC.accountMgr().setAvatar(new byte[]{1}, cb));
        ACObject profile = get(AC.accountMgr()::getUserProfile);
        assertEquals(avatar, profile.getString("_avatar"));
        ACObject feedback = new ACObject();
        feedback.put("content", "works");
        feedback.put("picture", url);
        run(cb -> AC.feedbackMgr().submitFeedback(feedback, cb));
        // CloudStandIn.feedback exposes what the server received, and the first entry's feedback
        // map keeps the submitted content.
        Map<?, ?> kept = (Map<?, ?>) CloudStandIn.feedback().get(0).get("feedback");
        assertEquals("works", kept.get("content"));
    }
}
