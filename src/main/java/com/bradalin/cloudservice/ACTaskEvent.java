/*
 * Builds an "apm_app_task" event with the given type and fills its data JSON with dest and
 * task_type, plus task_id and task_name when they are not null.
 */
package com.bradalin.cloudservice;

import org.json.JSONException;

/**
 * 事件
 */
class ACTaskEvent extends ACEvent {
    /**
     * Named values for the event fields; the constructor does not check its arguments against
     * them.
     */
    static final String START = "start";
    static final String STOP = "stop";
    static final String CREATE = "create";
    static final String MODIFY = "modify";
    static final String DELETE = "delete";
    static final String SINGLE = "single";
    static final String GROUP = "group";
    static final String DEVICE = "device";
    static final String UDS = "uds";

    ACTaskEvent(String type, String taskId, String dest, String taskName, String taskType) {
        super("apm_app_task", type, null);
        try {
            data.put("dest", dest);
            if (taskId != null) {
                data.put("task_id", taskId);
            }
            if (taskName != null) {
                data.put("task_name", taskName);
            }
            data.put("task_type", taskType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
