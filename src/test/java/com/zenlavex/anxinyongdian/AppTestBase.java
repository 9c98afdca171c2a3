package com.zenlavex.anxinyongdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;
import com.zenlavex.anxinyongdian.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;

/**
 * Shared steps of the app tests: the cloud stand-in, the launcher, moving to the next screen, waiting
 * for replies, and accounts and boxes set up through the SDK as another phone would.
 */
abstract class AppTestBase {
    static final String PHONE = "13800138000";
    static final String PSD = "secret1";
    CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        // The stand-in's ports are fixed: wait while another run on this machine holds them.
        for (int i = 0; cloud == null; i++) {
            try {
                cloud = CloudStandIn.start();
            } catch (java.net.BindException e) {
                if (i == 1500) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    /** Starts the launcher and lets the logo animation run to its end; returns the screen it opened. */
    static Intent launch() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The screen the activity opened, checked to be of the class and started. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity(), cls);
    }

    static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper (and lets background replies arrive) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Runs an SDK call and waits for its reply: the value, or the ACException. */
    @SuppressWarnings("unchecked")
    static <T> T call(java.util.function.Consumer<PayloadCallback<T>> request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new PayloadCallback<T>() {
            @Override
            public void success(T value) {
                result.set(value == null ? "" : value);
            }

            @Override
            public void error(ACException e) {
                result.set(e);
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof ACException) {
            throw (ACException) result.get();
        }
        return (T) result.get();
    }

    static void done(java.util.function.Consumer<VoidCallback> request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new VoidCallback() {
            @Override
            public void success() {
                result.set("");
            }

            @Override
            public void error(ACException e) {
                result.set(e);
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof ACException) {
            throw (ACException) result.get();
        }
    }

    /** Registers the phone account (the SDK is then signed in to it) and returns its user id. */
    static long register(String phone, String psd) throws Exception {
        done(cb -> AC.accountMgr().sendVerifyCode(phone, 1, cb));
        ACUserInfo user = call(cb -> AC.accountMgr().register(null, phone, psd, "tester", CloudStandIn.verifyCode(phone), cb));
        return user.getUserId();
    }

    static void setProfile(String key, String value) throws Exception {
        ACObject profile = new ACObject();
        profile.put(key, value);
        done(cb -> AC.accountMgr().setUserProfile(profile, cb));
    }

    static String profile(String key) throws Exception {
        ACObject profile = call(cb -> AC.accountMgr().getUserProfile(cb));
        return profile.getString(key);
    }

    static void bindBox(String physicalDeviceId, String name) throws Exception {
        ACUserDevice device = call(cb -> AC.bindMgr().bindDevice(Config.SUBDOMAIN, physicalDeviceId, name, cb));
        assertNotNull(device);
    }
}
