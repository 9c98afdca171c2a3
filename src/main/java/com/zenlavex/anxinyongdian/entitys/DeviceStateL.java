package com.zenlavex.anxinyongdian.entitys;

/**
 * A reading shown as a whole number.
 */
public class DeviceStateL implements DevicesStateInterface<Long> {
    private String name;
    private Long value;
    private String units;

    public DeviceStateL(String name, Long value, String units) {
        this.name = name;
        this.value = value;
        this.units = units;
    }

    @Override
    public Long getValue() {
        return value;
    }

    @Override
    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUnits() {
        return units;
    }

    @Override
    public void setUnits(String unit) {
        this.units = unit;
    }
}
