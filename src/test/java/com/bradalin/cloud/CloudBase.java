/*
 * Base class for the SDK tests. Before each test it initialises AC in test mode against localhost
 * and starts a CloudStandIn, and after each test it logs out and stops that server. The SDK
 * answers through callbacks, so result runs a call and stores whatever its callback hands back in
 * an AtomicReference, while await spins the Robolectric main looper until a value arrives or 15 s
 * pass. get, run and code build on result: get returns a success value, run asserts a void success
 * and code extracts an error code.
 */
package com.bradalin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStandIn;

/** The SDK pointed at the cloud stand-in, which each test starts afresh; calls wait for their callback. */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudBase {
    /**
     * The sub-domain name and the three box physical ids that the tests bind and message.
     */
    static final String SUB = "anxinbox", BOX1 = "ANX0000000000001", BOX2 = "ANX0000000000002", BOX3 = "ANX0000000000003";
    /**
     * Tests that restart the server replace this field, so stopCloud stops whichever server is
     * current.
     */
    CloudStandIn cloud;

    /**
     * Call and VCall let SDK methods that take a PayloadCallback or a VoidCallback be passed as
     * lambdas or method references.
     */
    @SuppressWarnings("rawtypes")
    interface Call {
        void run(PayloadCallback cb);
    }

    interface VCall {
        void run(VoidCallback cb);
    }

    @Before
    public void startCloud() throws Exception {
        AC.init(RuntimeEnvironment.getApplication(), "zenlavex", 1001, AC.TEST_MODE);
        AC.setRouterAddress("localhost");
        // Retries the start every 500 ms while the ports are taken, and gives up after 120 s by
        // rethrowing the BindException.
        for (long end = System.currentTimeMillis() + 120_000; cloud == null; Thread.sleep(500)) {
            try {
                cloud = CloudStandIn.start();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e; // the ports are fixed; another run on this machine holds them
                }
            }
        }
    }

    @After
    public void stopCloud() throws Exception {
        // Logs out before the server stops, ending any session the test left open.
        AC.accountMgr().logout();
        cloud.stop();
    }

    /** The value a call hands to success(), or the ACException it hands to error(). */
    static Object result(Call call) throws InterruptedException {
        AtomicReference<Object> r = new AtomicReference<>();
        call.run(new PayloadCallback<Object>() {
            @Override
            public void success(Object value) {
                // A null success is stored as the string "null" so that await can tell it apart
                // from no callback yet.
                r.set(value == null ? "null" : value);
            }

            @Override
            public void error(ACException e) {
                r.set(e);
            }
        });
        return await(r);
    }

    static Object vresult(VCall call) throws InterruptedException {
        // A void success is mapped to "ok", so run and assertOk can check it through the same path
        // as payload calls.
        return result(cb -> call.run(new VoidCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void success() {
                cb.success("ok");
            }

            @Override
            public void error(ACException e) {
                cb.error(e);
            }
        }));
    }

    static Object await(AtomicReference<Object> r) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper runs callbacks posted there; if none arrives within 15000 ms, the
        // result stays null.
        while (r.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return r.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Call call) throws InterruptedException {
        Object o = result(call);
        // A timeout (null) and an error both fail the test, with a message that names the error
        // code or says timeout.
        if (!(o instanceof ACException) && o != null) {
            return (T) o;
        }
        fail("no success: " + (o instanceof ACException ? ((ACException) o).getErrorCode() + " " + ((Exception) o).getMessage() : "timeout"));
        return null;
    }

    static void run(VCall call) throws InterruptedException {
        assertOk(vresult(call));
    }

    /** The error code a call fails with. */
    static int code(Object result) {
        // A success or a timeout fails the test and names the value that came back.
        if (!(result instanceof ACException)) {
            fail("expected an error, got " + result);
        }
        return ((ACException) result).getErrorCode();
    }

    /** Registers and logs in a phone account through the SDK, with the verify code the stand-in issued. */
    static ACUserInfo register(String phone, String password) throws InterruptedException {
        run(cb -> AC.accountMgr().sendVerifyCode(phone, 1, cb));
        return get(cb -> AC.accountMgr().register(null, phone, password, "nick" + phone, CloudStandIn.verifyCode(phone), cb));
    }

    static ACUserInfo login(String phone, String password) throws InterruptedException {
        return get(cb -> AC.accountMgr().login(phone, password, cb));
    }

    static void assertOk(Object result) {
        // An error is replaced by its code, so a failure message shows the code instead of the
        // exception.
        assertEquals("ok", result instanceof ACException ? ((ACException) result).getErrorCode() : result);
    }
}
