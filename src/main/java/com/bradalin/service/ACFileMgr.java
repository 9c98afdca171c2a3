package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * Cloud file store: upload a file's data and get a URL to download it.
 */
public interface ACFileMgr {
    /**
     * @param progress may be null; told the percentage sent (100 once the store has the file)
     */
    void uploadFile(ACFileInfo fileInfo, Receiver<Integer> progress, VoidCallback callback);

    /**
     * @param expireTime seconds the URL stays valid, 0 for no limit
     */
    void getDownloadUrl(ACFileInfo fileInfo, long expireTime, PayloadCallback<String> callback);
}
