package com.bradalin.cloudservice;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACClassDataMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACDataMgr;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMgr;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedbackMgr;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACProductMgr;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACRankingMgr;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.service.ACUserTimerMgr;
import com.bradalin.service.ACWeatherMgr;
import com.bradalin.service.ACWifiInfo;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.PreferencesUtils;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class AC {

    /**
     * @hide
     */
    public static Context context;
    /**
     * @hide
     */
    public static int DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 60 * 1000; // 1 minute
    /**
     * @hide
     */
    public static int FIND_DEVICE_DEFAULT_TIMEOUT = 3000; // 3 seconds
    /**
     * @hide
     */
    public static int SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT = 3000; // 3 seconds
    /**
     * @hide
     */
    public static int INIT_APP_DEFAULT_TIMEOUT = 2000; // 2 seconds

    /**
     * Device address -2
     */
    public static final int DEVICE_AP = -2;

    /**
     * test mode
     */
    public static final int TEST_MODE = 0;

    /**
     * production mode
     */
    public static final int PRODUCTION_MODE = 1;

    /**
     * regional China
     */
    public static final int REGIONAL_CHINA = 0;

    /**
     * regional in southeast Asia
     */
    public static final int REGIONAL_SOUTHEAST_ASIA = 1;

    /**
     * regional in east China
     */
    public static final int REGIONAL_EAST_CHINA = 2;

    /**
     * regional in north America
     */
    public static final int REGIONAL_NORTH_AMERICA = 3;

    /**
     * regional in central Europe
     */
    public static final int REGIONAL_CENTRAL_EUROPE = 4;


    /**
     * only cloud mode, does not communicate with local device
     */
    public static final int ONLY_CLOUD = 2;

    /**
     * only local mode, does not communicate with cloud
     */
    public static final int ONLY_LOCAL = 1;

    /**
     * local first mode, communicate with local device first, if no device found, send by cloud
     */
    public static final int LOCAL_FIRST = 3;

    /**
     * cloud first mode, send by cloud first
     */
    public static final int CLOUD_FIRST = 4;

    /**
     * Major Domain injected for user
     */
    public static String majorDomain;
    /**
     * Major Domain ID injected for user
     */
    public static long majorDomainId;
    public static String phoneId;

    private static ACAccountMgr accountMgr;
    private static ACBindMgr bindMgr;
    private static ACDeviceMgr deviceMgr;
    private static ACNotificationMgr notificationMgr;
    private static ACPushMgr pushMgr;
    private static ACClassDataMgr classDataMgr;
    private static ACDeviceDataManager deviceDataMgr;
    private static ACOTAMgr otaMgr;
    private static ACFileMgr fileMgr;
    private static ACWeatherMgr weatherMgr;
    private static ACRankingMgr rankingMgr;
    private static ACProductMgr productMgr;
    private static ACFeedbackMgr feedbackMgr;
    private static ACDataMgr customDataMgr;
    private static String address;

    static ACEventManager sEventManager;
    /**
     * Created eagerly at class load, so data managers can register as connection listeners before
     * init runs.
     */
    static ACSocketManager sSocketManager = new ACSocketManager();
    static ACDeviceLocalManager deviceLocalManager = new ACDeviceLocalManager();

    /**
     * Initialize the SDK. This method should be invoked when the Application's onCreate invoked.
     * @param application application object
     * @param MajorDomain String that represents Major Domain
     * @param MajorDomainId long type data that represents Major Domain ID
     */
    public static void init(Application application, String MajorDomain, long MajorDomainId) {
        // Defaults to PRODUCTION_MODE; the next overload then defaults the region to
        // REGIONAL_CHINA.
        init(application, MajorDomain, MajorDomainId, PRODUCTION_MODE);
    }

    public static void init(Application application, String MajorDomain, long MajorDomainId, int mode) {
        init(application, MajorDomain, MajorDomainId, mode, REGIONAL_CHINA);
    }

    public static void init(Application application, String MajorDomain, long MajorDomainId, int mode, int regional) {
        // The application context is kept rather than the Application so the static field does not
        // hold a shorter-lived context.
        context = application.getApplicationContext();
        majorDomain = MajorDomain;
        majorDomainId = MajorDomainId;
        ACConfiguration.setMode(mode);
        ACConfiguration.setRegional(regional);
        // phoneId depends on context, so it must be derived after context is assigned.
        phoneId = ACUtils.getPhoneId(context);
        // The event manager is only created here; code that uses sEventManager before init sees
        // null.
        sEventManager = new ACEventManager(context);
    }

    /**
     * Sets the address used for service requests instead of the router address.
     * @param address service address
     * @hide
     */
    public static void setSendToLocalUDS(String address) {
        // A null address restores use of the configured router address in the send methods.
        AC.address = address;
    }

    public static void setRouterAddress(String routerAddr) {
        ACConfiguration.setRouterAddr(routerAddr);
    }

    public static void setRegional(int regional) {
        ACConfiguration.setRegional(regional);
    }

    /**
     * Send a message to cloud service without Sub Domain settings
     * @param serviceName service name
     * @param version version of the service
     * @param req Request message
     * @param callback the callback of the resulting message
     */
    public static void sendToService(final String serviceName, final int version, final ACMsg req, final PayloadCallback<ACMsg> callback) {
        sendToService(null, serviceName, version, req, callback);
    }

    /**
     * Send a message to cloud service with Sub Domain settings
     * @param subDomain input sub domain if needed
     * @param serviceName service name
     * @param version version of the service
     * @param req Request message
     * @param callback the callback of the resulting message
     */
    public static void sendToService(String subDomain, String serviceName, int version, final ACMsg req, PayloadCallback<ACMsg> callback) {
        String method = req != null ? req.getName() : null;
        // The event is built before validation so that rejected calls are still reported through
        // the wrapper; a null req yields a null method name rather than failing here.
        final PayloadEventCallback<ACMsg> callbackWrapper = new PayloadEventCallback<>(new ServiceEvent("anonymity", serviceName, version, method), callback);
        // A null serviceName is not guarded and throws a NullPointerException before any callback
        // runs; an empty name, a version of zero or below, or a null req are reported as
        // INVALID_PARAMETERS instead.
        if (serviceName.length() <= 0 || version <= 0 || req == null) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // A missing stored user id reads as -1, so both "never logged in" and any non-positive id
        // end as NO_LOGIN without a request being sent.
        long userId = PreferencesUtils.getLong(context, "ablecloud_private_userId", -1L);
        if (userId <= 0) {
            callbackWrapper.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // Only the sub domain is passed here, unlike the unsigned variant, which builds a full
        // ACContext itself.
        req.setContext(subDomain);
        // An address set through setSendToLocalUDS takes precedence; the router address is read
        // per call, so a later setRouterAddress affects subsequent requests.
        String addr = address;
        if (addr == null) {
            addr = ACConfiguration.getRouterAddr();
        }
        ACMsgListener listener = new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                callbackWrapper.success(response);
            }
        };
        // The thread pool executor lets several service requests run in parallel instead of
        // queuing behind other AsyncTasks on the serial executor.
        new ACServiceClient(serviceName, version, addr, req, callbackWrapper, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Send a message to cloud service without sign check
     * @param serviceName service name
     * @param version version of the service
     * @param req Request message
     * @param callback the callback of the resulting message
     */
    public static void sendToServiceWithoutSign(final String serviceName, final int version, final ACMsg req, final PayloadCallback<ACMsg> callback) {
        sendToServiceWithoutSign(null, serviceName, version, req, callback);
    }

    public static void sendToServiceWithoutSign(String subDomain, String serviceName, final int version, final ACMsg req, final PayloadCallback<ACMsg> callback) {
        String method = req != null ? req.getName() : null;
        // Tagged "normal" rather than "anonymity" so the two send paths can be told apart in the
        // reported events.
        final PayloadEventCallback<ACMsg> callbackWrapper = new PayloadEventCallback<>(new ServiceEvent("normal", serviceName, version, method), callback);
        if (serviceName.length() <= 0 || version <= 0 || req == null) {
            callbackWrapper.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // The user id in this context is always 0 and no login check is made, so this path works
        // before any user has logged in.
        ACContext context = new ACContext(majorDomain, subDomain, 0L);
        // Access mode "1" is set only on this path and is what separates it from sendToService.
        context.setAccessMode("1");
        req.setContext(context);
        String addr = address;
        if (addr == null) {
            addr = ACConfiguration.getRouterAddr();
        }
        ACMsgListener listener = new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                callbackWrapper.success(response);
            }
        };
        new ACServiceClient(serviceName, version, addr, req, callbackWrapper, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Search for local devices
     *
     * @param timeout search timeout
     * @param callback receives the list of local devices found
     */
    public static void findLocalDevice(int timeout, PayloadCallback<List<ACDeviceFind>> callback) {
        // The search interval is fixed at DEFAULT_INTERVAL_MS, as in findLinkingDevice; callers
        // only choose the timeout.
        deviceLocalManager.findDevice(timeout, ACDeviceLocalManager.DEFAULT_INTERVAL_MS, callback);
    }

    /**
     * Stop Search for the local device.
     */
    public static void stopFindLocalDevice() {
        deviceLocalManager.stopFind();
    }

    /**
     * Search for linking devices
     *
     * @param timeout search timeout
     * @param callback receives a linking device that was found
     */
    public static void findLinkingDevice(int timeout, PayloadCallback<ACDeviceFind> callback) {
        deviceLocalManager.findLinkingDevice(timeout, ACDeviceLocalManager.DEFAULT_INTERVAL_MS, callback);
    }

    /**
     * Stop Search for the linking device.
     */
    public static void stopFindLinkingDevice() {
        // Shares stopFind with stopFindLocalDevice, so either call stops whichever search is
        // running.
        deviceLocalManager.stopFind();
    }

    public static void registerLocalDataReceiver(LocalDataReceiver receiver) {
        deviceLocalManager.registerLocalDataReceiver(receiver);
    }

    public static void unregisterLocalDataReceiver(LocalDataReceiver receiver) {
        deviceLocalManager.unregisterLocalDataReceiver(receiver);
    }

    /**
     * Register Local Device Observer
     *
     * @param observer observer of local device
     */
    public static void registerLocalDeviceObserver(LocalDeviceObserver observer) {
        deviceLocalManager.registerLocalDeviceObserver(observer);
    }

    public static void unregisterLocalDeviceObserver(LocalDeviceObserver observer) {
        deviceLocalManager.unregisterLocalDeviceObserver(observer);
    }

    public static void getLocalDeviceWifiLinkQuality(List<ACDeviceFind> list, int timeout, PayloadCallback<List<ACDeviceFind>> callback) {
        deviceLocalManager.getLocalDeviceWifiLinkQuality(list, timeout, callback);
    }

    /**
     * Wi-Fi networks seen by the device whose access point the phone is on.
     */
    public static void getWifiFromAP(int timeout, PayloadCallback<List<ACWifiInfo>> callback) {
        deviceLocalManager.getWifiFromAP(timeout, callback);
    }

    /**
     * Has the device whose access point the phone is on join the Wi-Fi network ssid.
     */
    public static void setWifiToAP(String ssid, String password, int timeout, VoidCallback callback) {
        deviceLocalManager.setWifiToAP(ssid, password, timeout, callback);
    }

    /**
     * Get a Account Manager
     *
     * @return ACAccountMgr
     */
    public static ACAccountMgr accountMgr() {
        // Lazy creation here is not synchronized, unlike notificationMgr, pushMgr and fileMgr, so
        // concurrent first calls may each create an instance and one replaces the other.
        if (accountMgr == null) {
            accountMgr = new ACAccountManager();
        }
        return accountMgr;
    }

    public static ACFeedbackMgr feedbackMgr() {
        if (feedbackMgr == null) {
            feedbackMgr = new ACFeedbackManager();
        }
        return feedbackMgr;
    }

    /**
     * Get a device activator by the type of device
     *
     * @param type type of device to activate
     * @return ACDeviceActivator
     */
    public static ACDeviceActivator deviceActivator(int type) {
        return ACDeviceActivator.of(type);
    }

    /**
     * Get a bind manager
     *
     * @return ACBindMgr
     */
    public static ACBindMgr bindMgr() {
        if (bindMgr == null) {
            bindMgr = new ACBindManager();
        }
        return bindMgr;
    }

    /**
     * Get a device manager
     *
     * @return ACDeviceMgr
     */
    public static ACDeviceMgr deviceMgr() {
        if (deviceMgr == null) {
            deviceMgr = new ACDeviceManager();
        }
        return deviceMgr;
    }

    /**
     * Get a notification manager
     *
     * @return ACNotificationMgr
     */
    @Deprecated
    public static synchronized ACNotificationMgr notificationMgr() {
        if (notificationMgr == null) {
            notificationMgr = new ACNotificationManager();
        }
        return notificationMgr;
    }

    /**
     * Get a push manager
     *
     * @return ACPushMgr
     */
    public static synchronized ACPushMgr pushMgr() {
        if (pushMgr == null) {
            pushMgr = new ACPushManager();
        }
        return pushMgr;
    }

    /**
     * Get a class data table manager
     *
     * @return ACClassDataMgr
     */
    public static ACClassDataMgr classDataMgr() {
        if (classDataMgr == null) {
            classDataMgr = new ACClassDataManager();
        }
        return classDataMgr;
    }

    /**
     * Get a device data table manager for device.
     *
     * @return ACDeviceDataMgr
     */
    public static ACDeviceDataMgr deviceDataMgr() {
        if (deviceDataMgr == null) {
            deviceDataMgr = new ACDeviceDataManager();
        }
        return deviceDataMgr;
    }

    public static ACDataMgr customDataMgr() {
        if (customDataMgr == null) {
            customDataMgr = new ACDataManager();
        }
        return customDataMgr;
    }

    /**
     * use {@link #userTimerMgr()} , {@link #userTimerMgr(TimeZone)},{@link #deviceTimerMgr(long)}, {@link #deviceTimerMgr(long, TimeZone)} instead.
     */
    @Deprecated
    public static ACTimerMgr timerMgr() {
        // Unlike most getters, every call returns a new instance; nothing is cached.
        return new ACTimerManager();
    }

    /**
     * use {@link #userTimerMgr()} , {@link #userTimerMgr(TimeZone)},{@link #deviceTimerMgr(long)}, {@link #deviceTimerMgr(long, TimeZone)} instead.
     */
    @Deprecated
    public static ACTimerMgr timerMgr(TimeZone timeZone) {
        return new ACTimerManager(timeZone);
    }

    /**
     * Get a device timer manager for device.
     *
     * @return ACDeviceTimerMgr
     */
    public static ACDeviceTimerMgr deviceTimerMgr(long deviceId) {
        // Timer managers are per device id and time zone, so a new one is built on each call
        // instead of being cached.
        return new ACDeviceTimerManager(deviceId);
    }

    /**
     * Get a device timer manager for device.
     *
     * @return ACDeviceTimerMgr
     */
    public static ACDeviceTimerMgr deviceTimerMgr(long deviceId, TimeZone timeZone) {
        return new ACDeviceTimerManager(deviceId, timeZone);
    }

    /**
     * Get a user timer manager.
     *
     * @return ACUserTimerMgr
     */
    public static ACUserTimerMgr userTimerMgr() {
        return new ACUserTimerManager();
    }

    /**
     * Get a user timer manager.
     *
     * @return ACUserTimerMgr
     */
    public static ACUserTimerMgr userTimerMgr(TimeZone timeZone) {
        return new ACUserTimerManager(timeZone);
    }

    /**
     * Get a OTA manager.
     *
     * @return ACOTAMgr
     */
    public static ACOTAMgr otaMgr() {
        if (otaMgr == null) {
            otaMgr = new ACOTAManager();
        }
        return otaMgr;
    }

    /**
     * Get a file manager.
     *
     * @return ACFileMgr
     */
    public static synchronized ACFileMgr fileMgr() {
        if (fileMgr == null) {
            fileMgr = new ACFileManager();
        }
        return fileMgr;
    }

    /**
     * Get a weather manager.
     *
     * @return ACWeatherMgr
     */
    public static ACWeatherMgr weatherMgr() {
        if (weatherMgr == null) {
            weatherMgr = new ACWeatherManager();
        }
        return weatherMgr;
    }

    /**
     * Get a rankings manager.
     *
     * @return ACRankingMgr
     */
    public static ACRankingMgr rankingMgr() {
        if (rankingMgr == null) {
            rankingMgr = new ACRankingManager();
        }
        return rankingMgr;
    }

    /**
     * Get a product manager.
     *
     * @return ACProductMgr
     */
    public static ACProductMgr productMgr() {
        if (productMgr == null) {
            productMgr = new ACProductManager();
        }
        return productMgr;
    }

    /**
     * Analytics event for one service call; the quality label distinguishes the signed
     * ("anonymity") and unsigned ("normal") send paths.
     */
    private static class ServiceEvent extends ACEvent {

        private ServiceEvent(String quality, String serviceName, int version, String method) {
            super("apm_app_uds_service", quality, null);
            // A JSON failure only loses the detail fields; the event itself is still built and
            // sent.
            try {
                data.put("service_name", serviceName);
                data.put("service_version", version);
                data.put("method", method);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface LocalDataReceiver {
        void onDataReceive(long id, String cmd, ACDeviceMsg msg);
    }

    /**
     * Local Device Observer.
     */
    public interface LocalDeviceObserver {
        /**
         * Called when a local device changes.
         *
         * @param device     device information
         * @param isNetClose whether the device is disconnected from the network
         */
        void onDeviceChanged(ACDeviceFind device, boolean isNetClose);
    }

}
