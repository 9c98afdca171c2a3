/*
 * Sends one blocking HTTPS POST of a marshalled ACMsg to addr/service/vN/method and signs it with
 * the refresh-token signature first. The context values become X-Zc-* headers. The connection goes
 * through the pinning check, must answer HTTP 200, and its reply is then parsed by
 * ACServiceClient.parseClientResp. Network and unexpected failures are turned into ACException
 * codes, and the connection is released on every path.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.utils.SecurityUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends one cloud request on the calling thread and returns its reply. It serves the access-token
 * refresh, so it signs with the refresh token and never refreshes a token itself.
 */
public class ACServiceSyncClient {
    private final String fullUrl;
    private final ACMsg req;

    public ACServiceSyncClient(String serviceName, int serviceVersion, String addr, ACMsg req) {
        // With serviceName "svc", version 2 and request name "m", the URL is addr followed by
        // "/svc/v2/m".
        this.fullUrl = addr + "/" + serviceName + "/v" + serviceVersion + "/" + req.getName();
        this.req = req;
    }

    /**
     * @return the reply, an ack or an error reply
     * @throws ACException when no reply could be had
     */
    public ACMsg postData() throws ACException {
        ACContext context = req.getContext();
        // The signature values are written into the request's context before marshalling, so they
        // travel in the headers; this overwrites any signature already set on the context.
        ACSignature signature = new ACHelper().genRefreshSignature();
        context.setTimestamp(String.valueOf(signature.getTimestamp()));
        context.setTimeout(String.valueOf(signature.getTimeout()));
        context.setNonce(signature.getNonce());
        context.setSignature(signature.getSignature());
        HttpsURLConnection conn = null;
        try {
            // The body is marshalled once, so the same bytes give both the X-Zc-Content-Length
            // header and the body.
            byte[] payload = ACObjectMarshaller.marshal(req);
            conn = (HttpsURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(ACConfiguration.CONNECT_TIMEOUT * 1000);
            conn.setReadTimeout(ACConfiguration.READ_TIMEOUT * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            Object[][] headers = {{"Content-Type", ACMsg.OBJECT_PAYLOAD},
                    {"X-Zc-Content-Length", payload.length},
                    {"X-Zc-Major-Domain", context.getMajorDomain()},
                    {"X-Zc-Major-Domain-Id", context.getMajorDomainId()},
                    {"X-Zc-Sub-Domain", context.getSubDomain()},
                    {"X-Zc-Trace-Id", context.getTraceId()},
                    {"X-Zc-Trace-Start-Time", context.getTraceStartTime()},
                    {"X-Zc-Timestamp", context.getTimestamp()},
                    {"X-Zc-Timeout", context.getTimeout()},
                    {"X-Zc-Nonce", context.getNonce()},
                    {"X-Zc-User-Id", context.getUserId()},
                    {"X-Zc-User-Signature", context.getSignature()},
                    {"X-Zc-Version", context.getMethodVersion()},
                    {"X-Zc-Phone-Id", context.getPhoneId()},
                    {"X-Zc-Device-Os", "android"},
                    {"X-Zc-Operation-Type", "app"}};
            for (Object[] header : headers) {
                // Null values are skipped, so an unsigned context just leaves those headers out;
                // other values are sent as String.valueOf of the value.
                if (header[1] != null) {
                    conn.setRequestProperty((String) header[0], String.valueOf(header[1]));
                }
            }
            conn.connect();
            OutputStream os = conn.getOutputStream();
            os.write(payload);
            os.close();
            // The connection is passed to SecurityUtils.validatePinning before the response code
            // is read; whatever it throws is handled by the catch blocks below.
            SecurityUtils.validatePinning(conn);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an ACException whose code is the HTTP status,
                // for example 401 with its reason phrase.
                throw new ACException(conn.getResponseCode(), conn.getResponseMessage());
            }
            return ACServiceClient.parseClientResp(conn);
        } catch (SocketTimeoutException e) {
            throw new ACException(ACException.TIMEOUT, "request timeout");
        } catch (SocketException e) {
            throw new ACException(ACException.INTERNET_ERROR, "internet error");
        } catch (ACException e) {
            throw e;
        } catch (Exception e) {
            throw new ACException(ACException.INTERNAL_ERROR, e.toString());
        } finally {
            // conn stays null when marshalling, opening or the cast fails; otherwise it is
            // disconnected whether the call returned or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
