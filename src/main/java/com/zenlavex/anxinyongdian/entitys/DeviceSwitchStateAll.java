/*
 * Describes one line of a device: its switch, work and lock states, a selection flag and a line
 * name. It can be passed between Android components as a Parcelable. Each constructor fills a
 * different subset of fields, and the rest keep their initial values. writeToParcel and the Parcel
 * constructor have to handle the same fields in the same order with the same types, because a
 * Parcel is read back by position, not by name.
 */
package com.zenlavex.anxinyongdian.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSwitchStateAll implements Parcelable {
    /**
     * These initial values hold only for fields the chosen constructor leaves alone; the
     * five-argument constructor, for example, leaves remotelockState at -1. Gson, used by
     * JsonManager.getDeviceSwitchState, finds no no-argument constructor here and allocates
     * instances without running any constructor or initializer, so keys missing from the JSON come
     * out as 0, false or null.
     */
    private int deviceType=-1;//设备类型
    private long  lineId=-1;// 线路号码
    private boolean isChecked=false;//是否选中
    private long switchState=-1;//开关状态
    private boolean operationLock=false;//是否是按键锁定
    private long workState=-1; // 工作状态
    private long lockState=-1; // 漏电锁状态
    private long remotelockState=-1; // 按键锁状态
    private String lineName="";//线路名称

    public DeviceSwitchStateAll(int deviceType, long lineId, long switchState, long workState, long lockState) {
        this.deviceType = deviceType;
        this.lineId = lineId;
        this.switchState = switchState;
        this.workState = workState;
        this.lockState = lockState;
    }

    public DeviceSwitchStateAll(int deviceType, long lineId, long switchState, long workState, long lockState, long remotelockState) {
        this.deviceType = deviceType;
        this.lineId = lineId;
        this.switchState = switchState;
        this.workState = workState;
        this.lockState = lockState;
        this.remotelockState = remotelockState;
    }

    /**
     * The argument order differs from the other constructors: switchState comes first, then type,
     * then an int lineId that is widened to long.
     */
    public DeviceSwitchStateAll(long switchState,int deviceType,int lineId) {
        this.switchState = switchState;
        this.deviceType=deviceType;
        this.lineId=lineId;
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them; a byte other than 0 becomes
     * true, which restores the 1 or 0 written for each boolean.
     */
    protected DeviceSwitchStateAll(Parcel in) {
        deviceType = in.readInt();
        lineId = in.readLong();
        isChecked = in.readByte() != 0;
        switchState = in.readLong();
        operationLock = in.readByte() != 0;
        workState = in.readLong();
        lockState = in.readLong();
        remotelockState = in.readLong();
        lineName = in.readString();
    }

    /**
     * The static CREATOR field is the name Android looks up to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<DeviceSwitchStateAll> CREATOR = new Creator<DeviceSwitchStateAll>() {
        @Override
        public DeviceSwitchStateAll createFromParcel(Parcel in) {
            return new DeviceSwitchStateAll(in);
        }

        @Override
        public DeviceSwitchStateAll[] newArray(int size) {
            return new DeviceSwitchStateAll[size];
        }
    };

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public long getRemotelockState() {
        return remotelockState;
    }

    public void setRemotelockState(long remotelockState) {
        this.remotelockState = remotelockState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getLineId() {
        return lineId;
    }
    public long getSwitchState() {
        return switchState;
    }

    public void setSwitchState(long switchState) {
        this.switchState = switchState;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Both setLineId overloads write the same long field; an int argument picks this one and is
     * widened, which gives the same result as the long version.
     */
    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public boolean isOperationLock() {
        return operationLock;
    }

    public void setLineId(long lineId) {
        this.lineId = lineId;
    }

    public void setOperationLock(boolean operationLock) {
        this.operationLock = operationLock;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public long getWorkState() {
        return workState;
    }

    public void setWorkState(long workState) {
        this.workState = workState;
    }

    public long getLockState() {
        return lockState;
    }

    public void setLockState(long lockState) {
        this.lockState = lockState;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(deviceType);
        parcel.writeLong(lineId);
        parcel.writeByte((byte) (isChecked ? 1 : 0));
        parcel.writeLong(switchState);
        parcel.writeByte((byte) (operationLock ? 1 : 0));
        parcel.writeLong(workState);
        parcel.writeLong(lockState);
        parcel.writeLong(remotelockState);
        // writeString accepts a null lineName, and readString in the Parcel constructor returns it
        // as null.
        parcel.writeString(lineName);
    }
}
