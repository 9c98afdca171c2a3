package com.zenlavex.anxinyongdian.mvp.bean;

/**
 * One row of the breaker settings list (BeanUtile.getDeviceSetParaBean): its name, value (a Long for
 * the numeric rows), units and the step of the value.
 */
public class DeviceSetParaBean {
    private String name;
    private Object value;
    private String units;
    private String step;

    public DeviceSetParaBean(String name, Object value, String units, String step) {
        this.name = name;
        this.value = value;
        this.units = units;
        this.step = step;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getStep() {
        return step;
    }
}
