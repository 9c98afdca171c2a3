/*
 * Exercises Wi-Fi provisioning by having every activator type send the "home" credentials to a box
 * in PAIRING state. Each run checks the returned bind's ids and the SSID the box recorded. The
 * link helper starts startAbleLink with a result-keeping callback and polls for either an
 * ACDeviceBind or an ACException. Other tests check that a wrong password times out, that Wi-Fi
 * off fails at once, and that stopAbleLink is harmless before start and when called twice, and
 * that it keeps the callback from firing.
 */
package com.bradalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.device.Box;

/** S12: Wi-Fi provisioning through every activator, ending with the device stand-in's box. */
@RunWith(RobolectricTestRunner.class)
public class ActivatorTest extends LocalBase {

    /**
     * Waits three seconds past the activator's own timeout, so a timeout error still has time to
     * arrive. It returns null only if no callback fired at all.
     */
    private Object link(ACDeviceActivator activator, String password, int timeoutMs) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        activator.startAbleLink("home", password, timeoutMs, LocalBase.<ACDeviceBind>into(result));
        return await(result, timeoutMs + 3000);
    }

    @Test
    public void everyActivatorProvisionsTheBox() throws Exception {
        Box box = box("WIFIBOX000000001", 2, 0, false);
        // Loops over every type constant from AI6060H to MX_LEGACY. The box is reset to PAIRING
        // before each run so every type starts from the same state.
        for (int type = ACDeviceActivator.AI6060H; type <= ACDeviceActivator.MX_LEGACY; type++) {
            box.state = Box.State.PAIRING;
            ACDeviceActivator activator = AC.deviceActivator(type);
            Object bind = link(activator, "12345678", 5000);
            assertEquals("type " + type + ": " + bind, "WIFIBOX000000001", ((ACDeviceBind) bind).getPhysicalDeviceId());
            assertEquals(SUB, ((ACDeviceBind) bind).getSubDomainId());
            assertEquals("home", box.ssid);
            activator.stopAbleLink();
        }
    }

    @Test
    public void wrongPasswordTimesOutAndNoWifiFailsAtOnce() throws Exception {
        box("WIFIBOX000000001", 2, 0, false);
        assertEquals(ACException.TIMEOUT, ((ACException) link(AC.deviceActivator(ACDeviceActivator.BL), "wrong", 1500)).getErrorCode());
        wifi(false);
        assertEquals(ACException.NO_WIFI_CONNECTED, ((ACException) link(AC.deviceActivator(ACDeviceActivator.HF), "12345678", 1500)).getErrorCode());
    }

    @Test
    public void stopBeforeStartAndTwiceIsHarmlessAndSilencesTheRun() throws Exception {
        box("WIFIBOX000000001", 2, 0, false);
        ACDeviceActivator activator = AC.deviceActivator(ACDeviceActivator.AI6060H);
        activator.stopAbleLink();
        AtomicReference<Object> result = new AtomicReference<>();
        activator.startAbleLink("home", "wrong", 1000, LocalBase.<ACDeviceBind>into(result));
        activator.stopAbleLink();
        activator.stopAbleLink();
        // Null here means no callback fired within two seconds, even though the one-second run
        // with a wrong password would otherwise end with an error.
        assertNull(await(result, 2000));
    }
}
