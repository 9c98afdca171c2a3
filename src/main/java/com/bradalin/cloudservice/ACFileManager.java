/*
 * Uploads a file's bytes to the cloud blob store and asks the store for a download URL. Each call
 * builds an ACMsg named after the remote method and hands it to the base class's sendReq, with a
 * listener that handles the ack.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.Receiver;

/**
 * Cloud file store client for the "zc-blobstore" service. The upload sends the file's bytes as an
 * octet-stream body, with bucket, name and public in the query string.
 */
public class ACFileManager extends ACBaseManager implements ACFileMgr {

    public ACFileManager() {
        super("zc-blobstore", 1, false);
    }

    @Override
    public void uploadFile(ACFileInfo fileInfo, final Receiver<Integer> progress, final VoidCallback callback) {
        // A file with no data is rejected before any request is built; bucket and name are not
        // checked here.
        if (fileInfo.getData() == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("uploadFile");
        req.put("bucket", fileInfo.getBucket());
        req.put("name", fileInfo.getName());
        req.put("public", fileInfo.isPublic());
        req.setPayload(fileInfo.getData(), ACMsg.STREAM_PAYLOAD);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Progress is reported only once, as 100, after the ack arrives, and success
                // follows it; a null progress receiver is simply skipped.
                if (progress != null) {
                    progress.onReceive(100);
                }
                callback.success();
            }
        });
    }

    @Override
    public void getDownloadUrl(ACFileInfo fileInfo, long expireTime, final PayloadCallback<String> callback) {
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getDownloadUrl");
        req.put("bucket", fileInfo.getBucket());
        req.put("name", fileInfo.getName());
        req.put("expireTime", expireTime);
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Only the url field of the ack reaches the callback.
                callback.success(resp.getString("url"));
            }
        });
    }
}
