/*
 * Sends one request message to a cloud service over HTTPS as an Android background task and hands
 * the parsed reply back on the UI thread. postData refreshes the access token when it is about to
 * expire, re-signs the request, marshals or checks the payload, builds the URL and headers from
 * the request context, posts the body and turns the reply into an ACMsg through parseClientResp.
 * Any failure is stored in the shared error field and null is returned. onPostExecute then passes
 * either the reply to the listener or an error to the callback. A token error in the reply
 * triggers a single refresh and a recursive resend.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;
import com.bradalin.utils.SecurityUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Service Client Implementation
 *
 */
public class ACServiceClient extends AsyncTask<Void, Void, ACMsg> {
    private static final String TAG = "ACServiceClient";
    private String serviceName;
    private int serviceVersion;
    private String routerAddr;
    private ACMsg req;
    private BaseCallback callback;
    private ACMsgListener listener;
    /**
     * Set by postData on each failure path just before it returns null; onPostExecute reads it to
     * tell a failure from a null result with no error.
     */
    private ACException error = null;
    /**
     * Becomes true before the first token-error retry; the recursive call shares this object, so
     * it cannot retry a second time.
     */
    private boolean updateToken;
    /**
     * Both expiry times are read once from preferences in the constructor and default to 0 when
     * nothing is stored. An access expiry of 0 turns off the early refresh check in postData.
     */
    private long accessTokenExpire;
    private long refreshTokenExpire;

    public ACServiceClient(String serviceName, int serviceVersion, String routerAddr, ACMsg req, BaseCallback callback, ACMsgListener listener) {
        this.req = req;
        this.callback = callback;
        this.listener = listener;
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.routerAddr = routerAddr;
        this.updateToken = false;
        accessTokenExpire = PreferencesUtils.getLong(AC.context, "ablecloud_private_token_expire", 0);
        refreshTokenExpire = PreferencesUtils.getLong(AC.context, "ablecloud_private_fefresh_token_expire", 0);

    }

    /**
     * The parameters shadow the fields of the same names; the last path part comes from the
     * request. Example: routerAddr R, serviceName "svc", version 2 and message name "query" give
     * "R/svc/v2/query".
     */
    private String getFullUrl(String serviceName, int version, String routerAddr) {
        return routerAddr + "/" + serviceName + "/v" + version + "/" + req.getName();
    }

    @Override
    protected ACMsg doInBackground(Void... params) {
        return postData();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ACMsg resp) {
        if (resp != null) {
            if (resp.isErr()) {
                callback.error(new ACException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc()));
            } else {
                listener.finish(resp);
            }
        } else {
            if (error != null) {
                callback.error(error);
            }
        }
        callback.onFinish();
    }

    /**
     * Post Data to zcloud
     */
    public ACMsg postData() {
        // Only requests whose context already carries a signature get the token check and a fresh
        // signature; unsigned requests go straight to sending.
        if (req.getContext() != null && req.getContext().getSignature() != null) {
            // The 5000 ms margin treats a token that expires within the next five seconds as
            // expired. Example: if the access token expires 3000 ms from now, 3000 < 5000, so it
            // is refreshed, provided the refresh token is still valid past that margin.
            long currentTime = System.currentTimeMillis() + 5000;
            try {
                //1.检查是否需要刷新accessToken
                if (accessTokenExpire != 0 && accessTokenExpire < currentTime && refreshTokenExpire > currentTime) {
                    AC.accountMgr().updateAccessToken();
                }
                //2.计算签名
                ACSignature signature = new ACHelper().genSignature();
                // These four values are later sent as the X-Zc-Timestamp, X-Zc-Timeout, X-Zc-Nonce
                // and X-Zc-User-Signature headers.
                req.getContext().setTimestamp(String.valueOf(signature.getTimestamp()));
                req.getContext().setTimeout(String.valueOf(signature.getTimeout()));
                req.getContext().setNonce(signature.getNonce());
                req.getContext().setSignature(signature.getSignature());
            } catch (ACException e) {
                // A failed refresh or signing ends the call here, before any connection is opened.
                error = e;
                return null;
            }
        }

        //3.执行连接操作
        String fullUrl = getFullUrl(serviceName, serviceVersion, routerAddr);
        String format = req.getPayloadFormat();
        LogUtil.d(TAG, format);
        byte[] payload = req.getPayload();
        int len = req.getPayloadSize();
        // A null format means no payload was set, so the whole request is marshalled into the
        // object format.
        if (format == null) {
            try {
                payload = ACObjectMarshaller.marshal(req);
            } catch (Exception e) {
                error = new ACException(ACException.MARSHAL_ERROR, e.getMessage());
                return null;
            }
            format = "application/x-zc-object";
            // len switches to the marshalled size, and the payload is stored on the request so
            // that a recursive retry finds a format and does not marshal again.
            len = payload.length;
            req.setPayload(payload, format);
        }

        // Only these three formats are accepted for sending; any other value fails before a
        // connection is opened.
        if (format == null || !(format.equals("application/octet-stream"))
                && !(format.equals("application/x-zc-object")) && !(format.equals("text/json"))) {
            error = new ACException(ACException.WRONG_PAYLOAD_FORMAT, "wrong request payload format");
            return null;
        }

        ACMsg resp = null;
        if (format.equals("application/octet-stream")) {
            // A stream-only octet payload is read fully into memory, closed and kept as the byte
            // payload, so a retry resends the same bytes. len still holds the size the request reported.
            if (payload == null) {
                InputStream in = req.getStreamPayload();
                if (in != null) {
                    try {
                        payload = ACUtils.inToBytes(in);
                        req.closeStreamPayload();
                        req.setPayload(payload, format);
                    } catch (Exception e) {
                        error = new ACException(ACException.INTERNAL_ERROR, e.toString());
                        return null;
                    }
                }
            }
            // For octet-stream the body holds raw bytes, so any extra request parameters travel in
            // the query string instead.
            Set<String> keys = req.getKeys();//有多余的参数，直接拼接在url后面
            if (!keys.isEmpty()) {
                fullUrl = fullUrl + "?";
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each value is URL-encoded as UTF-8. Example: keys a=1 and b="x y" give
                    // "?a=1&b=x+y", in the set's iteration order.
                    String value = req.get(key).toString();
                    try {
                        value = URLEncoder.encode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // An ampersand goes only between pairs, never after the last one.
                    if (it.hasNext()) {
                        fullUrl = fullUrl + key + "=" + value + "&";
                    } else {
                        fullUrl = fullUrl + key + "=" + value;
                    }
                }
            }
        }
        LogUtil.d(TAG, fullUrl);
        // Octet payloads are logged as a list of byte values, other formats as text.
        if (format.equals("application/octet-stream")) {
            LogUtil.d(TAG, Arrays.toString(payload));
        } else {
            LogUtil.d(TAG, new String(payload));
        }
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(fullUrl);
            conn = (HttpsURLConnection) url.openConnection();
            // The configured timeouts are in seconds and are turned into milliseconds here.
            conn.setConnectTimeout(ACConfiguration.CONNECT_TIMEOUT * 1000);
            conn.setReadTimeout(ACConfiguration.READ_TIMEOUT * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", format);
            // Chunked streaming sends no Content-Length, so the size travels in this header
            // instead. It holds len, the size the request reported or the marshalled length.
            conn.setRequestProperty("X-Zc-Content-Length", String.valueOf(len));
            // A chunk length of 0 selects the default chunk size, so the body is streamed rather
            // than buffered.
            conn.setChunkedStreamingMode(0);
            // Each context header is added only when its value is non-null. The fixed device and
            // operation headers are added only when a context exists.
            if (req.getContext() != null) {
                // 在请求头中加入X-Zc-Major-Domain
                if (req.getContext().getMajorDomain() != null) {
                    conn.setRequestProperty("X-Zc-Major-Domain", req.getContext().getMajorDomain());
                    LogUtil.d("ACHeader", "X-Zc-Major-Domain" + ":" + req.getContext().getMajorDomain());
                }

                // 在请求头中加入X-Zc-Major-Domain-Id
                if (req.getContext().getMajorDomainId() != null) {
                    conn.setRequestProperty("X-Zc-Major-Domain-Id", String.valueOf(req.getContext().getMajorDomainId()));
                    LogUtil.d("ACHeader", "X-Zc-Major-Domain-Id" + ":" + String.valueOf(req.getContext().getMajorDomainId()));
                }


                // 在请求头中加入X-Zc-Sub-Domain
                if (req.getContext().getSubDomain() != null) {
                    conn.setRequestProperty("X-Zc-Sub-Domain", req.getContext().getSubDomain());
                    LogUtil.d("ACHeader", "X-Zc-Sub-Domain" + ":" + req.getContext().getSubDomain());
                }

                // 在请求头中加入X-Zc-Access-Mode
                if (req.getContext().getAccessMode() != null) {
                    conn.setRequestProperty("X-Zc-Access-Mode", req.getContext().getAccessMode());
                    LogUtil.d("ACHeader", "X-Zc-Access-Mode" + ":" + req.getContext().getAccessMode());
                }

                // 在请求头中加入X-Zc-Trace-Id
                if (req.getContext().getTraceId() != null) {
                    conn.setRequestProperty("X-Zc-Trace-Id", req.getContext().getTraceId());
                    LogUtil.d("ACHeader", "X-Zc-Trace-Id" + ":" + req.getContext().getTraceId());
                }

                // 在请求头中加入X-Zc-Trace-Start-Time
                if (req.getContext().getTraceStartTime() != null) {
                    conn.setRequestProperty("X-Zc-Trace-Start-Time", req.getContext().getTraceStartTime());
                    LogUtil.d("ACHeader", "X-Zc-Trace-Start-Time" + ":" + req.getContext().getTraceStartTime());
                }

                // 在请求头中加入X-Zc-Timestamp
                if (req.getContext().getTimestamp() != null) {
                    conn.setRequestProperty("X-Zc-Timestamp", req.getContext().getTimestamp());
                    LogUtil.d("ACHeader", "X-Zc-Timestamp" + ":" + req.getContext().getTimestamp());
                }

                // 在请求头中加入X-Zc-Timeout
                if (req.getContext().getTimeout() != null) {
                    conn.setRequestProperty("X-Zc-Timeout", req.getContext().getTimeout());
                    LogUtil.d("ACHeader", "X-Zc-Timeout" + ":" + req.getContext().getTimeout());
                }

                // 在请求头中加入X-Zc-Nonce
                if (req.getContext().getNonce() != null) {
                    conn.setRequestProperty("X-Zc-Nonce", req.getContext().getNonce());
                    LogUtil.d("ACHeader", "X-Zc-Nonce" + ":" + req.getContext().getNonce());
                }

                // 在请求头中加入X-Zc-User-Id
                if (req.getContext().getUserId() != null) {
                    conn.setRequestProperty("X-Zc-User-Id", req.getContext().getUserId());
                    LogUtil.d("ACHeader", "X-Zc-User-Id" + ":" + req.getContext().getUserId());
                }

                // 在请求头中加入X-Zc-User-Signature
                if (req.getContext().getSignature() != null) {
                    conn.setRequestProperty("X-Zc-User-Signature", req.getContext().getSignature());
                    LogUtil.d("ACHeader", "X-Zc-User-Signature" + ":" + req.getContext().getSignature());
                }

                // 在请求头中加入X-Zc-Version
                if (req.getContext().getMethodVersion() != null) {
                    conn.setRequestProperty("X-Zc-Version", String.valueOf(req.getContext().getMethodVersion()));
                    LogUtil.d("ACHeader", "X-Zc-Version" + ":" + req.getContext().getMethodVersion());
                }

                // 在请求头中加入X-Zc-Phone-Id
                if (req.getContext().getPhoneId() != null) {
                    conn.setRequestProperty("X-Zc-Phone-Id", String.valueOf(req.getContext().getPhoneId()));
                    LogUtil.d("ACHeader", "X-Zc-Phone-Id" + ":" + req.getContext().getPhoneId());
                }
                conn.setRequestProperty("X-Zc-Device-Os", "android");
                conn.setRequestProperty("X-Zc-Operation-Type", "app");
            }

            // Output must be enabled before connect; empty bodies skip it and send no body.
            if (payload != null && payload.length > 0) {
                conn.setDoOutput(true);
            }
            conn.connect();

            //验证证书是否合法：握手之后、发出请求头和负载之前
            SecurityUtils.validatePinning(conn);

            if (payload != null && payload.length > 0) {
                OutputStream os = conn.getOutputStream();
                os.write(payload);
                os.flush();
                os.close();
            }

            // Only HTTP 200 is parsed. Any other status becomes an ACException that carries the
            // HTTP code and message.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                resp = parseClientResp(conn);
            } else {
                LogUtil.d(TAG, "errorCode:" + conn.getResponseCode() + "  errorMessage:" + conn.getResponseMessage());
                error = new ACException(conn.getResponseCode(), conn.getResponseMessage());
                return null;
            }

            // Sets updateToken before refreshing so the recursive call cannot retry again. The
            // recursive call rebuilds the URL and reuses the stored payload, and its result, or
            // its stored error, is returned as is.
            if (resp.isErr() && resp.getErrCode() == 3515 && !updateToken) {//accessToken不正确
                updateToken = true;
                AC.accountMgr().updateAccessToken();
                //重新计算签名
                ACSignature signature = new ACHelper().genSignature();
                req.getContext().setTimestamp(String.valueOf(signature.getTimestamp()));
                req.getContext().setTimeout(String.valueOf(signature.getTimeout()));
                req.getContext().setNonce(signature.getNonce());
                req.getContext().setSignature(signature.getSignature());
                return postData();
            }

            // Signature and refresh-token errors also go to the account manager's shared callback.
            // The reply is still returned, so onPostExecute reports the same error to this
            // request's callback too.
            if (resp.isErr() && (resp.getErrCode() == ACAccountManager.ERR_INVALID_SIGNATURE || resp.getErrCode() == ACAccountManager.ERR_INVALID_REFRESH_TOKEN || resp.getErrCode() == ACAccountManager.ERR_EXPIRED_REFRESH_TOKEN) && ACAccountManager.callback != null) {
                ACAccountManager.callback.error(new ACException(resp.getErrCode(), resp.getErrMsg(), resp.getErrDesc()));
            }

        } catch (ConnectTimeoutException e) {
            // A connect timeout and a read timeout both map to TIMEOUT with different messages. An
            // ACException, for example from pinning or the token refresh, keeps its own code;
            // anything else becomes INTERNAL_ERROR.
            error = new ACException(ACException.TIMEOUT, "connect timeout");
            return null;
        } catch (SocketTimeoutException ste) {
            error = new ACException(ACException.TIMEOUT, "request timeout");
            return null;
        } catch (SocketException se) {
            error = new ACException(ACException.INTERNET_ERROR, "internet error");
            return null;
        } catch (ACException e) {
            error = e;
            return null;
        } catch (Exception e) {
            error = new ACException(ACException.INTERNAL_ERROR, e.toString());
            return null;
        } finally {
            // This also runs when the retry path returns, after the recursive call has opened and
            // closed its own connection. A reply handed over as a stream (no byte payload) keeps its
            // connection, which the caller's read and close of that stream end.
            if (conn != null && (resp == null || resp.getPayload() != null)) {
                conn.disconnect();
            }
        }
        return resp;
    }

    /**
     * Builds a reply from an already answered connection: the name and attributes come from
     * headers, the body from the content. Any problem is thrown, and postData turns it into an
     * INTERNAL_ERROR.
     */
    static ACMsg parseClientResp(HttpURLConnection conn) throws Exception {
        ACMsg resp = new ACMsg();
        String name = null;
        //解析消息头
        Map<String, List<String>> headers = conn.getHeaderFields();

        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // The status line appears under a null key in the header map, so it is skipped.
                if (key != null) {
                    if (key.toLowerCase().equals("x-zc-msg-name")) {
                        name = conn.getHeaderField(key);
                    } else if (key.toLowerCase().startsWith("x-zc-msg-attr_")) {
                        // Attribute keys are lowercased and the prefix is removed. Example:
                        // "X-Zc-Msg-Attr_Count: 3" is stored as "count" = "3".
                        resp.put(key.toLowerCase().substring("x-zc-msg-attr_".length()), conn.getHeaderField(key));
                    }
                    LogUtil.d(TAG, "header:[name:" + key + "---value:" + conn.getHeaderField(key) + "]");
                }
            }
        }

        LogUtil.d(TAG, "msgName:" + name);
        // A reply without a message name or with an empty one is rejected, whatever its body.
        if (name == null || name.equals("")) {
            throw new Exception("no msg name");
        }
        resp.setName(name);

        //解析负载
        String format = conn.getContentType();
        // The content type must match exactly; a value with parameters such as "text/json;
        // charset=utf-8" fails this check.
        if (format == null || !format.equals("application/octet-stream") && !format.equals("application/x-zc-object") && !format.equals("text/json")) {
            throw new Exception("invalid payloadFormat");
        }
        LogUtil.d(TAG, "payloadFormat:" + format);
        // A length of 0, or -1 when the server sends none, yields an empty payload without reading
        // the body.
        if (conn.getContentLength() <= 0) {
            LogUtil.d(TAG, "content length:" + "0");
            resp.setPayload(new byte[0], format);
        } else {
            InputStream in = conn.getInputStream();
            if (in == null) {
                throw new Exception("invalid payload");
            }
            // large octet-stream bodies are handed over as a stream instead of being read into memory
            if (conn.getContentLength() <= 10485760 || !format.equals("application/octet-stream")) {
                byte[] payload = ACUtils.inToBytes(in);
                // A positive declared length that reads back as no bytes is treated as an invalid
                // reply.
                if (payload == null || payload.length == 0) {
                    throw new Exception("invalid payload");
                }
                LogUtil.d(TAG, "payload:" + new String(payload));
                LogUtil.d(TAG, "setPayload");
                resp.setPayload(payload, format);
                if (format.equals("application/x-zc-object")) {
                    LogUtil.d(TAG, "start-unmarshal");
                    // Object-format bytes are also decoded into the reply's own fields after being
                    // stored as its payload.
                    ACObjectMarshaller.unmarshal(resp, payload);
                }
            } else {
                // The open stream and its declared length go to the reply. The reader must consume
                // and close it, since postData leaves such a connection open.
                resp.setStreamPayload(in, conn.getContentLength());
            }
        }
        return resp;
    }
}
