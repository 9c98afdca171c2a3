/*
 * Keeps the set of topics a data manager has subscribed to over the shared socket manager, and
 * registers as its connection listener so every recorded topic is sent again after a login.
 * Unsubscribing drops topics locally and sends requests only for topics it recorded.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.Topic;
import com.bradalin.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

class ACAbsDataManager implements ACSocketManager.ConnectionListener {

    private static final String TAG = "ACAbsDataManager";
    /**
     * A HashSet, so a duplicate subscribe keeps one entry.
     */
    private Set<Topic> mTopics = new HashSet<>();

    public ACAbsDataManager() {
        AC.sSocketManager.addConnectionListener(this);
    }

    public synchronized void subscribe(Topic topic, VoidCallback callback) {
        LogUtil.d(TAG, "subscribe: " + topic);
        mTopics.add(topic);
        // The topic is recorded before the request, so a later login resends it even if this
        // subscribe fails.
        AC.sSocketManager.tryConnect();
        AC.sSocketManager.subscribe(topic, callback);
    }

    public synchronized void unSubscribe(Topic topic, VoidCallback callback) {
        LogUtil.d(TAG, "unSubscribe: " + topic);
        // Read before removal so an unknown topic sends no request.
        boolean hasTopic = mTopics.contains(topic);
        mTopics.remove(topic);
        if (hasTopic) {
            AC.sSocketManager.unSubscribe(topic, callback);
        }
    }

    /**
     * unSubscribe all the subscribed topics, see {@link ACAbsDataManager#mTopics}
     */
    public synchronized void unSubscribeAll() {
        unSubscribeAllType(null);
    }

    protected synchronized void unSubscribeAllType(String type) {
        LogUtil.d(TAG, "unSubscribeAllType " + type);
        HashSet<Topic> todelete = new HashSet<>();
        // Null takes every topic; otherwise only those whose type matches.
        if (type != null) {
            for (Topic topic : mTopics) {
                if (type.equals(topic.getType())) {
                    todelete.add(topic);
                }
            }

            for (Topic topic : todelete) {
                mTopics.remove(topic);
            }
        } else {
            todelete.addAll(mTopics);
            mTopics.clear();
        }

        for (Topic topic : todelete) {
            // Topics are already removed locally, so when logged out the requests are skipped and
            // none is resent later.
            if (!AC.sSocketManager.isLogined()) {
                break;
            }
            AC.sSocketManager.unSubscribe(topic, null);
        }
    }

    @Override
    public synchronized void onLogin() {
        // The result of each resubscribe, success or error, is ignored.
        for (Topic topic : mTopics) {
            AC.sSocketManager.subscribe(topic, new VoidCallback() {
                @Override
                public void success() {

                }

                @Override
                public void error(ACException exception) {

                }
            });
        }
    }

}
