/*
 * Submits user feedback to the cloud feedback service, and refuses at once when no user is signed
 * in.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedbackMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

/**
 * Feedback client for the "zc-feedback" service.
 */
public class ACFeedbackManager extends ACBaseManager implements ACFeedbackMgr {

    public ACFeedbackManager() {
        super("zc-feedback", 1, false);
    }

    @Override
    public void submitFeedback(ACObject feedback, VoidCallback callback) {
        // The check runs before the request is built, so a signed-out caller gets NO_LOGIN right
        // away and nothing is sent.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("submitFeedback");
        req.put("feedback", feedback);
        sendReq(req, callback);
    }
}
