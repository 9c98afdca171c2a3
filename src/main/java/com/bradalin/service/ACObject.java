package com.bradalin.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A keyed bag of values (String, Number, Boolean, ACObject, List, byte[] or null) that the
 * marshaller turns into a JSON object and back. Numbers read from JSON arrive as Long or Double,
 * and header attributes as String, so the typed getters convert.
 */
public class ACObject {
    private final Map<String, Object> data = new LinkedHashMap<>();

    public void put(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Appends value to the list held under key, starting the list when there is none.
     */
    @SuppressWarnings("unchecked")
    public void add(String key, Object value) {
        Object list = data.get(key);
        if (!(list instanceof List)) {
            list = new ArrayList<>();
            data.put(key, list);
        }
        ((List<Object>) list).add(value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    public void delete(String key) {
        data.remove(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : (long) Double.parseDouble(value.toString().trim());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public double getDouble(String key) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? 0D : Double.parseDouble(value.toString().trim());
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public ACObject getACObject(String key) {
        return (ACObject) data.get(key);
    }

    /**
     * A missing key gives an empty list, since the unmarshaller stores nothing for "[]".
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        Object value = data.get(key);
        return value == null ? new ArrayList<T>() : (List<T>) value;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
