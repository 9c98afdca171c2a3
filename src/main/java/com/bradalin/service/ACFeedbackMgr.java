package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

/**
 * User feedback to the app's maker.
 */
public interface ACFeedbackMgr {
    /**
     * @param feedback the feedback's fields as the app chooses them (text, contact, picture URLs, ...)
     */
    void submitFeedback(ACObject feedback, VoidCallback callback);
}
