/*
 * Manages timed tasks and task groups for one device against a timer service. Every public method
 * checks login, builds a named ACMsg, marshals the whole message into a JSON payload and sends it.
 * The create, modify, start, stop and delete methods first wrap the caller's callback together
 * with an ACTaskEvent describing the action; the three read methods pass their callback through
 * unwrapped. Calls that return data unmarshal the reply payload back into the message and convert
 * the nested ACObjects into ACDeviceTask or ACDeviceGroup. The deviceId and timeZone fixed at
 * construction shape every request: deviceId is the owner for both list calls and the target in
 * each task command, and timeZone fills in any task that has no zone of its own.
 */
package com.bradalin.cloudservice;

import android.util.Base64;

import com.bradalin.service.ACDeviceGroup;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTask;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ACDeviceTimerManager extends ACBaseManager implements ACDeviceTimerMgr {

    /**
     * The device these tasks belong to. It is written into every task's deviceCmd and used as
     * ownerId when listing. The constructor does not check it; only listTaskGroups rejects a value
     * of zero or less.
     */
    private long deviceId;

    /**
     * Fallback zone whose ID is written into a task's timeRule whenever the task carries no time
     * zone of its own.
     */
    private TimeZone timeZone;

    /**
     * The default zone is read once, here, so a later change to the JVM default does not affect
     * this manager.
     */
    public ACDeviceTimerManager(long deviceId) {
        this(deviceId, TimeZone.getDefault());
    }

    public ACDeviceTimerManager(long deviceId, TimeZone timeZone) {
        super("zc-timer-task", 1, false);
        this.deviceId = deviceId;
        this.timeZone = timeZone;
    }

    @Override
    public void addTask(final ACDeviceTask task, PayloadCallback<ACDeviceTask> cb) {
        // The wrapper is built before the login check, so the NO_LOGIN error also goes through it
        // with this create event. The event records the id on the task that was passed in, not the
        // id in the server's reply.
        final PayloadCallback<ACDeviceTask> callback = new PayloadEventCallback<>(new ACTaskEvent("create", String.valueOf(task.getTaskId()), "device", task.getName(), "single"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // No subdomain is given here; the device is identified by the deviceId inside each task
        // command instead.
        ACMsg req = ACMsg.getACMsg("");
        req.setName("addCloudTask");
        ACObject taskObj = getObjFromTask(task);
        req.put("task", taskObj);
        try {
            // marshal serialises the fields put on the message into JSON, and that JSON is set as
            // the payload that carries the request body.
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback, new ACMsgListener() {
            public void finish(ACMsg msg) {
                try {
                    // unmarshal must run before msg.get, because it fills the reply message's
                    // fields from its JSON payload; without it "task" would not be found.
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                    ACObject taskObj = (ACObject) msg.get("task");
                    // The task returned to the caller is rebuilt from the server's copy, so it
                    // carries fields the request lacked, such as id, status and the create and
                    // modify times.
                    ACDeviceTask deviceTask = getTaskFromObj(taskObj);
                    callback.success(deviceTask);
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }
            }
        });
    }

    @Override
    public void modifyTask(final ACDeviceTask task, VoidCallback cb) {
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("modify", String.valueOf(task.getTaskId()), "device", task.getName(), "single"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("updateCloudTask");
        // The task id goes at the top level because getObjFromTask never writes an id into the
        // task object.
        req.put("taskId", task.getTaskId());
        ACObject taskObj = getObjFromTask(task);
        req.put("task", taskObj);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    @Override
    public void openTask(long taskId, VoidCallback cb) {
        // Only the id is known here, so the event carries a null name.
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("start", String.valueOf(taskId), "device", null, "single"), cb);
        // openTask rejects a non-positive id before the login check. closeTask and deleteTask make
        // no such check and send whatever id they receive.
        if (taskId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("enableCloudTask");
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    @Override
    public void closeTask(long taskId, VoidCallback cb) {
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("stop", String.valueOf(taskId), "device", null, "single"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("disableCloudTask");
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    @Override
    public void deleteTask(long taskId, VoidCallback cb) {
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("delete", String.valueOf(taskId), "device", null, "single"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("delCloudTask");
        req.put("taskId", taskId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    @Override
    public void listTasks(final PayloadCallback<List<ACDeviceTask>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listCloudTasksByOwner");
        // The list is filtered by owner: this manager's deviceId with ownerType 1, the same pair
        // that listTaskGroups sends.
        req.put("ownerType", 1);
        req.put("ownerId", deviceId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback, new ACMsgListener() {
            public void finish(ACMsg msg) {
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                    // If the reply has no "tasks" key, the cast yields null and getTasksFromObjs
                    // turns that into an empty list, so the caller gets success with no tasks.
                    List<ACObject> taskObjs = (List<ACObject>) msg.get("tasks");
                    callback.success(getTasksFromObjs(taskObjs));
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                }
            }
        });
    }

    @Override
    public void addTaskGroup(final ACDeviceGroup group, PayloadCallback<ACDeviceGroup> cb) {
        // group must be non-null here: it is dereferenced while the event is built, before any
        // validation. modifyTaskGroup guards against null at this point, but this method does not.
        final PayloadCallback<ACDeviceGroup> callback = new PayloadEventCallback<>(new ACTaskEvent("create", group.getGroupId(), "device", group.getGroupName(), "group"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // A null or empty task list is rejected, but only after the login check, so a logged-out
        // caller with an empty group gets NO_LOGIN rather than INVALID_PARAMETERS.
        if (group.getTasks() == null || group.getTasks().size() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("addTaskGroup");
        // Each task is converted by getObjsFromTasks, which fills in this manager's deviceId and
        // fallback zone just as getObjFromTask does for a single task.
        List<ACObject> taskObjs = getObjsFromTasks(group.getTasks());
        req.put("tasks", taskObjs);
        req.put("groupName", group.getGroupName());
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                // As in listTasks, a decode failure is reported as MARSHAL_ERROR.
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                // The reply must carry a "group" object; its tasks go through getTasksFromObjs,
                // which handles a missing list by returning an empty one.
                ACObject groupObj = (ACObject) msg.get("group");
                String id = (String) groupObj.get("id");
                String name = (String) groupObj.get("name");
                List<ACObject> groupTaskObjs = (List<ACObject>) groupObj.get("tasks");
                ACDeviceGroup addedGroup = new ACDeviceGroup(id, name, getTasksFromObjs(groupTaskObjs));
                callback.success(addedGroup);
            }
        });
    }

    @Override
    public void modifyTaskGroup(ACDeviceGroup group, VoidCallback cb) {
        // The event is built null-safely, so a null group can still reach the INVALID_PARAMETERS
        // check below and be reported through the callback.
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("modify", group != null ? group.getGroupId() : null, "device", group != null ? group.getGroupName() : null, "group"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // An update needs the group id as well as a non-empty task list, while addTaskGroup needs
        // only the tasks.
        if (group == null || group.getGroupId() == null || group.getTasks() == null || group.getTasks().size() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("updateTaskGroup");
        req.put("groupId", group.getGroupId());
        List<ACObject> taskObjs = getObjsFromTasks(group.getTasks());
        req.put("tasks", taskObjs);
        req.put("groupName", group.getGroupName());
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    @Override
    public void listTaskGroups(final PayloadCallback<List<ACDeviceGroup>> callback) {
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // Unlike listTasks, this method rejects a non-positive deviceId before it sends anything.
        if (deviceId <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listTaskGroups");
        req.put("ownerId", deviceId);
        req.put("ownerType", 1);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                List<ACObject> groups = (List<ACObject>) msg.get("groups");
                List<ACDeviceGroup> deviceGroups = new ArrayList<>();
                // A reply without "groups" produces an empty list and success, not an error.
                if (groups != null) {
                    for (ACObject groupObj : groups) {
                        String groupId = (String) groupObj.get("id");
                        String groupName = (String) groupObj.get("name");
                        List<ACObject> taskObjs = (List<ACObject>) groupObj.get("tasks");
                        // Each group object is read through the same id, name and tasks keys that
                        // addTaskGroup and getTaskGroupInfoById use on a single group.
                        deviceGroups.add(new ACDeviceGroup(groupId, groupName, getTasksFromObjs(taskObjs)));
                    }
                }
                callback.success(deviceGroups);
            }
        });

    }

    @Override
    public void getTaskGroupInfoById(String id, final PayloadCallback<ACDeviceGroup> callback) {
        // Reads such as this one take no event wrapper; the caller's callback receives the results
        // directly.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getTaskGroup");
        req.put("groupId", id);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg msg) {
                try {
                    ACObjectMarshaller.unmarshal(msg, msg.getPayload());
                } catch (IOException e) {
                    callback.error(new ACException(ACException.MARSHAL_ERROR, e.toString()));
                    return;
                }
                ACObject group = (ACObject) msg.get("group");
                String groupId = (String) group.get("id");
                String groupName = (String) group.get("name");
                List<ACObject> taskObjs = (List<ACObject>) group.get("tasks");
                ACDeviceGroup deviceGroup = new ACDeviceGroup(groupId, groupName, getTasksFromObjs(taskObjs));
                callback.success(deviceGroup);
            }
        });
    }

    @Override
    public void deleteTaskGroup(String groupId, VoidCallback cb) {
        // The event for a deletion carries only the group id and a null name.
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("delete", groupId, "device", null, "group"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("delTaskGroup");
        req.put("groupId", groupId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    @Override
    public void openTaskGroup(String groupId, VoidCallback cb) {
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("start", groupId, "device", null, "group"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("enableTaskGroup");
        req.put("groupId", groupId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    @Override
    public void closeTaskGroup(String groupId, VoidCallback cb) {
        final VoidCallback callback = new VoidEventCallback(new ACTaskEvent("stop", groupId, "device", null, "group"), cb);
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("disableTaskGroup");
        req.put("groupId", groupId);
        try {
            req.setPayload(ACObjectMarshaller.marshal(req), "text/json");
        } catch (IOException e) {
        }
        sendReq(req, callback);
    }

    /**
     * Builds the request shape task -> timeRule and task -> command -> deviceCmd. The task's own
     * timeZone string takes precedence; otherwise this manager's zone ID is used, so a task with
     * no zone on a manager made with the zone "Asia/Shanghai" is sent with "Asia/Shanghai". The
     * description is always put, even when null, whereas getObjsFromTasks leaves out a null
     * description.
     */
    private ACObject getObjFromTask(ACDeviceTask task) {
        ACObject taskObj = new ACObject();
        taskObj.put("name", task.getName());
        taskObj.put("desc", task.getDescription());
        taskObj.put("tag", task.getTag());
        ACObject taskTimeRule = new ACObject();
        if (task.getTimeZone() != null) {
            taskTimeRule.put("timeZone", task.getTimeZone());
        } else {
            taskTimeRule.put("timeZone", timeZone.getID());
        }
        taskTimeRule.put("timeCycle", task.getTimeCycle());
        taskTimeRule.put("timePoint", task.getTimePoint());
        taskObj.put("timeRule", taskTimeRule);
        ACObject command = new ACObject();
        // The command name written here is the same one getTaskFromObj checks for before it reads
        // the device message back.
        command.put("name", "device-command");
        ACObject deviceCmd = new ACObject();
        deviceCmd.put("deviceId", deviceId);
        // getDeviceMsg() must be non-null. The code is sent as a decimal string, so code 68
        // becomes "68", and the content bytes go under "binary".
        deviceCmd.put("code", String.valueOf(task.getDeviceMsg().getCode()));
        deviceCmd.put("binary", task.getDeviceMsg().getContent());
        command.put("deviceCmd", deviceCmd);
        taskObj.put("command", command);
        return taskObj;
    }

    /**
     * Reverses getObjFromTask on a server reply. The casts require "id" to be a Long and
     * "timeRule" and "command" to be present; the command must also have a name, because equals is
     * called on it directly.
     */
    private ACDeviceTask getTaskFromObj(ACObject taskObj) {
        ACDeviceTask task = new ACDeviceTask();
        long taskId = (Long) taskObj.get("id");
        String name = (String) taskObj.get("name");
        String desc = (String) taskObj.get("desc");
        String tag = (String) taskObj.get("tag");
        // status is read through getLong here, while getTasksFromObjs casts it to Long; the value
        // is then narrowed to int, e.g. 1L becomes 1.
        long status = taskObj.getLong("status");
        task.setTaskId(taskId);
        task.setName(name);
        task.setDescription(desc);
        task.setTag(tag);
        task.setStatus((int) status);
        ACObject timeRule = (ACObject) taskObj.get("timeRule");
        String timeZone = (String) timeRule.get("timeZone");
        String timeCycle = (String) timeRule.get("timeCycle");
        String timePoint = (String) timeRule.get("timePoint");
        task.setTimeZone(timeZone);
        task.setTimeCycle(timeCycle);
        task.setTimePoint(timePoint);
        ACObject command = (ACObject) taskObj.get("command");
        String cmdName = (String) command.get("name");
        // The device message is set only for "device-command"; for any other command name the task
        // is returned without one.
        if (cmdName.equals("device-command")) {
            ACObject cloudCmd = (ACObject) command.get("deviceCmd");
            String code = (String) cloudCmd.get("code");
            String binaryContent = cloudCmd.getString("binary");
            // "binary" is read as a Base64 string and decoded with DEFAULT flags, and the code
            // string is parsed back to an int, so "68" gives 68.
            byte[] content = Base64.decode(binaryContent, Base64.DEFAULT);
            task.setDeviceMsg(new ACDeviceMsg(Integer.valueOf(code), content));
        }
        task.setCreateTime(taskObj.getString("createTime"));
        task.setModifyTime(taskObj.getString("modifyTime"));
        return task;
    }

    /**
     * Builds the same nested shape as getObjFromTask for each task in order, except that "desc" is
     * omitted when null. The list must be non-null, since the loop iterates it directly.
     */
    private List<ACObject> getObjsFromTasks(List<ACDeviceTask> tasks) {
        List<ACObject> taskObjs = new ArrayList<>();
        for (ACDeviceTask task : tasks) {
            ACObject taskObj = new ACObject();
            taskObj.put("name", task.getName());
            if (task.getDescription() != null) {
                taskObj.put("desc", task.getDescription());
            }
            taskObj.put("tag", task.getTag());
            ACObject taskTimeRule = new ACObject();
            if (task.getTimeZone() == null) {
                taskTimeRule.put("timeZone", timeZone.getID());
            } else {
                taskTimeRule.put("timeZone", task.getTimeZone());
            }
            taskTimeRule.put("timeCycle", task.getTimeCycle());
            taskTimeRule.put("timePoint", task.getTimePoint());
            taskObj.put("timeRule", taskTimeRule);
            ACObject command = new ACObject();
            ACObject deviceCommand = new ACObject();
            deviceCommand.put("deviceId", deviceId);
            deviceCommand.put("code", String.valueOf(task.getDeviceMsg().getCode()));
            deviceCommand.put("binary", task.getDeviceMsg().getContent());
            command.put("name", "device-command");
            command.put("deviceCmd", deviceCommand);
            taskObj.put("command", command);
            taskObjs.add(taskObj);
        }
        return taskObjs;
    }

    /**
     * A null list gives an empty result. Each object is converted as in getTaskFromObj, and each
     * needs "id" and "status" present as Longs.
     */
    private List<ACDeviceTask> getTasksFromObjs(List<ACObject> taskObjs) {
        List<ACDeviceTask> tasks = new ArrayList<>();
        if (taskObjs != null) {
            for (ACObject taskObj : taskObjs) {
                ACDeviceTask task = new ACDeviceTask();
                long taskId = (Long) taskObj.get("id");
                String name = (String) taskObj.get("name");
                String desc = (String) taskObj.get("desc");
                String tag = (String) taskObj.get("tag");
                long status = (Long) taskObj.get("status");
                ACObject timeRule = (ACObject) taskObj.get("timeRule");
                String timeZone = (String) timeRule.get("timeZone");
                String timeCycle = (String) timeRule.get("timeCycle");
                String timePoint = (String) timeRule.get("timePoint");
                task.setTaskId(taskId);
                task.setName(name);
                task.setDescription(desc);
                task.setTag(tag);
                task.setTimeZone(timeZone);
                task.setTimeCycle(timeCycle);
                task.setTimePoint(timePoint);
                task.setStatus((int) status);
                ACObject command = (ACObject) taskObj.get("command");
                String cmdName = (String) command.get("name");
                if (cmdName.equals("device-command")) {
                    ACObject cloudCmd = (ACObject) command.get("deviceCmd");
                    String code = (String) cloudCmd.get("code");
                    String binaryContent = cloudCmd.getString("binary");
                    byte[] content = Base64.decode(binaryContent, Base64.DEFAULT);
                    task.setDeviceMsg(new ACDeviceMsg(Integer.valueOf(code), content));
                }
                task.setCreateTime(taskObj.getString("createTime"));
                task.setModifyTime(taskObj.getString("modifyTime"));
                tasks.add(task);
            }
        }
        return tasks;
    }
}
