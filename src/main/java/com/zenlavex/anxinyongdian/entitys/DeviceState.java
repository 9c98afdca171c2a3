package com.zenlavex.anxinyongdian.entitys;

/**
 * A reading shown with decimals (scaled value).
 */
public class DeviceState implements DevicesStateInterface<Double> {
    private String name;
    private Double value;
    private String units;

    public DeviceState(String name, Double value, String units) {
        this.name = name;
        this.value = value;
        this.units = units;
    }

    @Override
    public Double getValue() {
        return value;
    }

    @Override
    public void setValue(Double value) {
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
