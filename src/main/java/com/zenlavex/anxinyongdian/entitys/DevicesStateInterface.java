/*
 * Contract for an item that exposes a typed value with a name and units, each readable and
 * settable.
 */
package com.zenlavex.anxinyongdian.entitys;

public interface DevicesStateInterface<T> {
      T getValue();
      void setValue(T value);
      String getName();
      void setName(String name);
      String getUnits();
      void setUnits(String unit);
}
