/*
 * Runs the timer manager for one bound BOX1 through the whole life of a task and then of a task
 * group: add, modify, close, open and delete. It lists tasks or groups after the changes to see
 * what CloudStandIn kept. The task helper builds every task with the same cycle and a device
 * message with code 66 and bytes 1, 2, 3, which the listing must return unchanged.
 */
package com.bradalin.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.AC;
import com.bradalin.service.ACDeviceGroup;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTask;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACUserDevice;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** S3: a box's timer tasks and task groups kept by the cloud stand-in. */
public class TimerTest extends CloudBase {

    @Test
    public void tasksAndGroups() throws Exception {
        register("13700000001", "pw");
        ACUserDevice box = get(cb -> AC.bindMgr().bindDevice(SUB, BOX1, null, cb));
        // Timer calls are scoped to the device id that the bind returned.
        ACDeviceTimerMgr timers = AC.deviceTimerMgr(box.getDeviceId());

        ACDeviceTask added = get(cb -> timers.addTask(task("on", "07:00:00"), cb));
        // The server assigns a positive task id, and the same object, renamed, is then sent to
        // modifyTask.
        assertTrue(added.getTaskId() > 0);
        added.setName("on later");
        run(cb -> timers.modifyTask(added, cb));
        run(cb -> timers.closeTask(added.getTaskId(), cb));
        List<ACDeviceTask> tasks = get(timers::listTasks);
        assertEquals(1, tasks.size());
        assertEquals("on later", tasks.get(0).getName());
        // closeTask leaves the task at status 0, and openTask later sets it back to 1.
        assertEquals(0, tasks.get(0).getStatus());
        assertEquals(66, tasks.get(0).getDeviceMsg().getCode());
        assertArrayEquals(new byte[]{1, 2, 3}, tasks.get(0).getDeviceMsg().getContent());
        run(cb -> timers.openTask(added.getTaskId(), cb));
        assertEquals(1, ((List<ACDeviceTask>) get(timers::listTasks)).get(0).getStatus());
        run(cb -> timers.deleteTask(added.getTaskId(), cb));
        assertEquals(0, ((List<?>) get(timers::listTasks)).size());

        ACDeviceGroup group = get(cb -> timers.addTaskGroup(new ACDeviceGroup(null, "workday",
                Arrays.asList(task("on", "07:00:00"), task("off", "22:00:00"))), cb));
        List<ACDeviceGroup> groups = get(timers::listTaskGroups);
        assertEquals(2, groups.get(0).getTasks().size());
        // modifyTaskGroup replaces both the name and the task list, so the group ends up with the
        // single noon task.
        run(cb -> timers.modifyTaskGroup(new ACDeviceGroup(group.getGroupId(), "weekend",
                Arrays.asList(task("noon", "12:00:00"))), cb));
        run(cb -> timers.closeTaskGroup(group.getGroupId(), cb));
        ACDeviceGroup changed = get(cb -> timers.getTaskGroupInfoById(group.getGroupId(), cb));
        assertEquals("weekend", changed.getGroupName());
        assertEquals("noon", changed.getTasks().get(0).getName());
        // Closing the group sets its task's status to 0.
        assertEquals(0, changed.getTasks().get(0).getStatus());
        run(cb -> timers.openTaskGroup(group.getGroupId(), cb));
        run(cb -> timers.deleteTaskGroup(group.getGroupId(), cb));
        assertEquals(0, ((List<?>) get(timers::listTaskGroups)).size());
        // Deleting the group leaves no standalone tasks either.
        assertEquals(0, ((List<?>) get(timers::listTasks)).size());
    }

    private static ACDeviceTask task(String name, String time) {
        ACDeviceTask t = new ACDeviceTask();
        t.setName(name);
        // Every task gets the cycle week[1,2,3,4,5]; only the time of day in the time point varies
        // between tasks.
        t.setTimeCycle("week[1,2,3,4,5]");
        t.setTimePoint("2024-05-01 " + time);
        t.setDeviceMsg(new ACDeviceMsg(66, new byte[]{1, 2, 3}));
        return t;
    }
}
