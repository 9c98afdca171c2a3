/*
 * Keeps one WebSocket connection to the app gateway, logs in over it, keeps it alive with
 * heartbeats and, after abnormal failures, reconnects with growing delays. Each outgoing frame
 * gets a rising seqId and waits in mRequestQueue until a reply with the same seqId comes back.
 * handleMessage routes each reply or pushed data frame by its name, passes pushed data to the
 * receivers and posts most callbacks to the main thread. Subscriptions made before login are
 * cached and sent once login succeeds, after which connection listeners are told. State moves
 * Disconnected, Connecting, Connected, Logined; socket-thread callbacks and the main-looper
 * handler both change it, so setState and getState are synchronized.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACException;
import com.bradalin.service.ClassData;
import com.bradalin.service.Receiver;
import com.bradalin.service.Topic;
import com.bradalin.service.TopicData;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 长连接管理器
 */
public class ACSocketManager {
    private static final String TAG = "ACSocketManager";

    /**
     * Used as the api of outgoing requests and matched against the name of each incoming frame in
     * handleMessage.
     */
    private final static String FRAME_LOGIN = "loginWithSign";
    private final static String FRAME_HEARTBEAT = "heartbeat";
    private final static String FRAME_SUBSCRIBE = "subscribe";
    private final static String FRAME_UNSUBSCRIBE = "unSubscribe";

    /**
     * 120000 ms, so login sends keepAlive 120 seconds and the timeout below works out to 180000
     * ms.
     */
    private static final long HEARTBEAT_PERIOD_MS = TimeUnit.MINUTES.toMillis(2);
    // 超过多少毫秒没收到服务器心跳，就认为连接已经断开
    private static final long HEARTBEAT_TIMEOUT_MS = (long) (HEARTBEAT_PERIOD_MS * 1.5);
    // 初始重连延迟时间
    private static final long BASE_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(2);
    // 最大重连延迟时间
    private static final long MAX_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(16);
    // 下次重连等待时间
    private long mRetryDelay = 0;

    // 无错误
    private static final int NO_ERROR = 0;

    /**
     * What-codes for mHandler; reconnect checks hasMessages, so at most one MSG_RECONNECT is
     * queued at a time.
     */
    private static final int MSG_HEARTBEAT = 0;
    private static final int MSG_RECONNECT = 1;

    /**
     * The callback of the latest subscribe made before login; disconnect reports the failure to
     * it, and both a successful login and disconnect clear it.
     */
    private VoidCallback mConnectionCallback;

    /**
     * A new client replaces this on every connect attempt, and sendRequest writes to whichever one
     * is current.
     */
    private WebSocketClient mSocketClient;

    /**
     * Receivers are read on the main thread when pushed data arrives; while one is null, that kind
     * of data is dropped.
     */
    private Receiver<ClassData> mClassDataReceiver;
    private Receiver<TopicData> mDeviceDataReceiver;
    private Receiver<TopicData> mCustomDataReceiver;
    /**
     * Set at login and on each error-free heartbeat reply; the heartbeat tick measures the timeout
     * from it.
     */
    private long mLastHeartBeatResponse;
    /**
     * Each listener is called after every successful login, once the cached requests have been
     * sent.
     */
    interface ConnectionListener {
        void onLogin();
    }
    private List<ConnectionListener> mConnectionListeners;

    /**
     * Read on every connect attempt, so a changed address applies from the next attempt.
     */
    private String getGatewayAddress() {
        return ACConfiguration.getAppGatewayAddr();
    }

    /**
     * Connected means the socket is open but login is not yet accepted; only Logined lets
     * subscribe send at once.
     */
    private enum State {
        Connecting,
        Connected,
        Disconnected,
        Logined
    }

    private State mState = State.Disconnected;

    private int mFrameSeqId = 0;

    /**
     * Requests awaiting a reply, keyed by seqId; an entry leaves only when a reply carrying its
     * seqId arrives.
     */
    private Map<Integer, SocketRequest> mRequestQueue = new ConcurrentHashMap<>();
    // 长连接建立成功前的请求缓存
    private Map<Integer, SocketRequest> mPendingRequestQueue = new ConcurrentHashMap<>();

    /**
     * Each request, heartbeats included, is signed at build time with a fresh signature and the
     * stored user id, or 0 if none is stored; a null subDomain is simply not set.
     */
    private SocketRequest buildRequest(String api, String subDomain, Object payload, VoidCallback callback) {
        SocketRequest request = new SocketRequest(api);
        if (subDomain != null) {
            request.setSubDomain(subDomain);
        }
        long userId = PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0L);
        ACSignature signature = new ACHelper().genSignature();
        request.setSignature(userId, signature);
        request.setPayload(payload);

        request.setCallback(callback);
        return request;
    }

    /**
     * The seqId only grows and is never reset across reconnects. Requests sent on an earlier
     * socket that never got a reply stay in mRequestQueue. Synchronized, since heartbeats go out
     * from the main thread while login flushes run on the socket's, so no two get one seqId.
     */
    private synchronized void sendRequest(SocketRequest request) {
        int seqId = mFrameSeqId++;
        request.setSeqId(seqId);
        // 存到队列中，接收到服务器回应后回调
        mRequestQueue.put(seqId, request);

        String json = request.toJson();
        LogUtil.d(TAG, "send request: " + json);
        mSocketClient.send(json);
    }

    /**
     * Returns null when no request is pending for the seqId; removing the entry means each
     * request's callback is picked up at most once.
     */
    private SocketRequest pollRequest(int seqId) {
        final SocketRequest request = mRequestQueue.get(seqId);
        mRequestQueue.remove(seqId);

        return request;
    }

    /**
     * Starts a connection only from Disconnected; in every other state it does nothing.
     */
    void tryConnect() {
        if (getState() == State.Disconnected) {
            connectInternal();
        }
    }

    private void connectInternal() {
        // setState returns false when the state is already Connecting, so a second attempt in
        // flight does not open another socket.
        if (!setState(State.Connecting)) return;

        LogUtil.d(TAG, "connect");
        // Closes the previous client with a normal close, which its onClose does not answer with a
        // reconnect, and drops any queued heartbeat or reconnect.
        resetConnection();
        URI uri;
        try {
            uri = new URI(getGatewayAddress());
        } catch (URISyntaxException e) {
            // A bad gateway address ends in disconnect, which tells mConnectionCallback and
            // schedules no retry.
            disconnect(e);
            return;
        }

        mSocketClient = new WebSocketClient(uri, new Draft_17()) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                LogUtil.d(TAG, toString());
                LogUtil.d(TAG, "onOpen: " + serverHandshake.getContent());

                setState(State.Connected);
                // A successful open resets the backoff, so the next failure retries after 0 ms.
                mRetryDelay = 0;

                login();
            }

            @Override
            public void onMessage(String message) {
                LogUtil.d(TAG, toString());
                LogUtil.d(TAG, "onMessage: " + message);

                handleMessage(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                LogUtil.d(TAG, toString());
                LogUtil.d(TAG, "onClose: code(" + code + ") reason(" + reason + ") remote(" + remote + ")");
                // A normal close, such as the one resetConnection issues, does not trigger a
                // reconnect. Only abnormal closes do; a normal close by the server leaves the
                // state Disconnected, so the next subscribe connects again.
                if (code != CloseFrame.NORMAL) {
                    setState(State.Disconnected);
                    reconnect();
                } else if (remote) {
                    setState(State.Disconnected);
                }
            }

            @Override
            public void onError(Exception ex) {
                // getReadyState is read before logging so the state at the moment of failure is
                // what gets checked below.
                final int readyState = getReadyState().ordinal();

                LogUtil.d(TAG, toString());
                LogUtil.d(TAG, "onError: readyState(" + readyState + ") exception(" + ex.getClass() + ") message(" + ex.getMessage() + ")");

                // 前一个状态是NOT_YET_CONNECTED(0)，表示连接时失败了，需要重连
                if (readyState == 0) {
                    setState(State.Disconnected);
                    reconnect();
                }
            }
        };
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mSocketClient.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(sslContext));
        // The client's callbacks below run on its own connection thread, not on the main thread.
        mSocketClient.connect();
    }

    /**
     * The delay is used before it grows: successive failures wait 0, 2, 4, 8, 16 and then 16
     * seconds again, since 16000 is not below MAX_RETRY_DELAY_MS. onOpen and disconnect reset it
     * to 0.
     */
    private void reconnect() {
        // 如果重连事件还在消息队列中，则忽略
        if (mHandler.hasMessages(MSG_RECONNECT)) {
            return;
        }

        mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, mRetryDelay);
        if (mRetryDelay == 0) {
            mRetryDelay = BASE_RETRY_DELAY_MS;
        } else if (mRetryDelay < MAX_RETRY_DELAY_MS) {
            mRetryDelay *= 2;
        }
    }

    private void resetConnection() {
        mHandler.removeMessages(MSG_HEARTBEAT);
        if (mSocketClient != null) {
            mSocketClient.close();
        }
        mHandler.removeMessages(MSG_RECONNECT);
    }

    /**
     * Runs on the socket thread. Every frame polls mRequestQueue by its seqId, so pushed frames
     * whose seqId matches no pending request simply find no callback.
     */
    private void handleMessage(String message) {
        final SocketMessage jsonMessage = new Gson().fromJson(message, SocketMessage.class);
        final SocketRequest request = pollRequest(jsonMessage.getSeqId());

        final BaseCallback callback = request != null ? request.getCallback() : null;

        final String name = jsonMessage.getName();
        final int errCode = jsonMessage.getErrCode();
        LogUtil.d(TAG, "handleMessage: name(" + name + ") errCode(" + errCode + ") callback(" + callback + ")");

        switch (name) {
            case FRAME_LOGIN:
                // The login request is built with a null callback, so handleLogin normally gets
                // null here.
                handleLogin(jsonMessage, (VoidCallback) callback);
                break;
            case FRAME_HEARTBEAT:
                handleHeartbeat(jsonMessage);
                break;
            // Pushed data frames with a non-zero errCode are dropped, and no callback is involved.
            case "classData":
                if (errCode == NO_ERROR) {
                    final ClassData classData = new Gson().fromJson(jsonMessage.getPayload(), ClassData.class);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mClassDataReceiver != null) {
                                mClassDataReceiver.onReceive(classData);
                            }
                        }
                    });
                }
                break;
            case "deviceData":
                if (errCode == NO_ERROR) {
                    final TopicData topicData = new Gson().fromJson(jsonMessage.getPayload(), TopicData.class);
                    // The frame's subDomain is copied onto the payload because it travels in the
                    // frame's envelope, not in the payload.
                    topicData.setSubDomain(jsonMessage.getSubDomain());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDeviceDataReceiver != null) {
                                mDeviceDataReceiver.onReceive(topicData);
                            }
                        }
                    });
                }
                break;
            case "customData":
                if (jsonMessage.getErrCode() == NO_ERROR) {
                    final TopicData topicData = new Gson().fromJson(jsonMessage.getPayload(), TopicData.class);
                    topicData.setSubDomain(jsonMessage.getSubDomain());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCustomDataReceiver != null) {
                                mCustomDataReceiver.onReceive(topicData);
                            }
                        }
                    });
                }
                break;
            case FRAME_SUBSCRIBE :
            case FRAME_UNSUBSCRIBE :
            // Subscribe, unsubscribe and any unknown name end here; a callback that is not a
            // VoidCallback is cast to PayloadCallback and gets a null payload.
            default:
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errCode == NO_ERROR) {
                                if (callback instanceof VoidCallback) {
                                    ((VoidCallback) callback).success();
                                } else {
                                    ((PayloadCallback) callback).success(null);
                                }
                            } else {
                                callback.error(jsonMessage.getError());
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * An error reply counts as a lost connection; the old socket is closed later, by
     * resetConnection inside the next connectInternal.
     */
    private void handleHeartbeat(SocketMessage jsonMessage) {
        if (jsonMessage.getErrCode() == NO_ERROR) {
            mLastHeartBeatResponse = System.currentTimeMillis();
        } else {
            setState(State.Disconnected);
            reconnect();
        }
    }

    /**
     * Runs on the socket thread and calls the login callback directly rather than posting it.
     */
    private void handleLogin(SocketMessage frame, VoidCallback callback) {
        final int errCode = frame.getErrCode();
        switch (errCode) {
            case NO_ERROR:
                // The state turns Logined before the flush below, and both subscribe's check and
                // the flush hold the lock. So any request subscribe caches is sent by this flush,
                // and after it none can be cached.
                setState(State.Logined);
                mConnectionCallback = null;
                if (callback != null) {
                    callback.success();
                }

                //登陆成功后，开启发送心跳
                mLastHeartBeatResponse = System.currentTimeMillis();
                // The first check runs two minutes after login and passes, because
                // mLastHeartBeatResponse was just set to now.
                mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);

                // 发送长连接建立前缓存的请求
                synchronized (this) { // as one step against subscribe's check and cache
                    for (SocketRequest request : mPendingRequestQueue.values()) {
                        sendRequest(request);
                    }
                    mPendingRequestQueue.clear();
                }

                for (ConnectionListener listener : mConnectionListeners) {
                    listener.onLogin();
                }
                break;
            // On this code the access token is refreshed and, still Connected, the login is sent
            // again.
            case 3515: // token无效
                try {
                    LogUtil.d(TAG, "updateAccessToken");
                    AC.accountMgr().updateAccessToken();
                    login();
                } catch (ACException e) {
                    disconnect(e);
                }
                break;
            default:
                // Any other code ends in disconnect with the frame's error and no retry.
                disconnect(frame.getError());
                break;
        }
    }

    /**
     * Does nothing unless the socket is open and not yet logged in; the reply goes to handleLogin.
     */
    private void login() {
        if (getState() != State.Connected)
            return;
        Map<String, Object> payload = new HashMap<>();
        payload.put("keepAlive", TimeUnit.MILLISECONDS.toSeconds(HEARTBEAT_PERIOD_MS));
        sendRequest(buildRequest(FRAME_LOGIN, null, payload, null));
    }

    void disconnect(Exception e) {
        // Returns early when already Disconnected. onClose, onError and the heartbeat paths set
        // that state before calling reconnect, so a later disconnect call neither resets the
        // backoff nor reports twice.
        if (!setState(State.Disconnected)) return;

        final String exceptionStr;
        if (e == null) {
            exceptionStr = "exception(null)";
        } else {
            exceptionStr = "exception(" + e.getClass() + ") message(" + e.getMessage() + ")";
        }
        LogUtil.d(TAG, "disconnect " + exceptionStr);
        mRetryDelay = 0;
        resetConnection();

        // An error that is not an ACException is wrapped as INTERNAL_ERROR; a null exception
        // clears the callback without calling it.
        if (mConnectionCallback != null && e != null) {
            final ACException exception;
            if (e instanceof ACException) {
                exception = (ACException) e;
            } else {
                exception = new ACException(ACException.INTERNAL_ERROR, e);
            }
            mConnectionCallback.error(exception);
        }
        mConnectionCallback = null;
    }

    /**
     * 应用通过设置这些回调函数，可以接收到服务器通过长连接推送的信息
     */
    void setClassDataReceiver(Receiver<ClassData> receiver) {
        mClassDataReceiver = receiver;
    }

    void setDeviceDataReceiver(Receiver<TopicData> receiver) {
        mDeviceDataReceiver = receiver;
    }

    void setCustomDataReceiver(Receiver<TopicData> receiver) {
        mCustomDataReceiver = receiver;
    }


    //    订阅主题，未登录时请求先缓存，登录成功后发送
    void subscribe(Topic topic, VoidCallback callback) {
        // Built and signed before taking the lock.
        final SocketRequest request = buildRequest(FRAME_SUBSCRIBE, topic.subDomain, topic, callback);
        synchronized (this) { // a login's flush of the cache comes wholly before or after
            if (getState() != State.Logined) { // 在长连接建立成功前，将请求缓存
                // Keys run 0, 1, 2 from an empty cache; the login flush clears the cache, so
                // numbering starts at 0 again.
                mPendingRequestQueue.put(mPendingRequestQueue.size(), request);
                // Only the latest pre-login callback is kept here; earlier ones still receive
                // their own subscribe reply once the cached request is sent.
                mConnectionCallback = callback; // told if the connection fails before login
            } else {
                sendRequest(request);
            }
        }
    }

    //    取消订阅，参数同{@link #subscribe}
    void unSubscribe(Topic topic, VoidCallback callback) {
        // Unlike subscribe, this is sent at once, whatever the state.
        final SocketRequest request = buildRequest(FRAME_UNSUBSCRIBE, topic.subDomain, topic, callback);
        sendRequest(request);
    }


    boolean isLogined() {
        return getState() == State.Logined;
    }

    /**
     * Returns whether the state actually changed; connectInternal and disconnect use false to skip
     * a transition already made.
     */
    private synchronized boolean setState(State state) {
        final boolean changed = mState != state;
        mState = state;

        return changed;
    }

    private synchronized State getState() {
        return mState;
    }


    /*
        心跳与重连处理
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so heartbeats and reconnects happen on the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HEARTBEAT:
                    // With the last reply at time t, the tick at t+120000 is within 180000 ms and
                    // sends a heartbeat. If that heartbeat gets no reply, the tick at t+240000
                    // exceeds the limit and reconnects.
                    if (System.currentTimeMillis() - mLastHeartBeatResponse > HEARTBEAT_TIMEOUT_MS) { // 认为已经断开了
                        setState(State.Disconnected);
                        reconnect();
                    } else {
                        sendRequest(buildRequest(FRAME_HEARTBEAT, null, null, null));
                        // The next tick is scheduled only here, so after a timeout ticks stop
                        // until the next successful login.
                        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_PERIOD_MS);
                    }
                    break;
                case MSG_RECONNECT:
                    // 重连
                    if (getState() == State.Disconnected) {
                        connectInternal();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    void addConnectionListener(ConnectionListener listener) {
        mConnectionListeners.add(listener);
    }

    public ACSocketManager() {
        this.mConnectionListeners = new ArrayList<>();
    }
}
