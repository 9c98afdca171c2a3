/*
 * A request message for store queries that records a class type and a store type at construction.
 * putKeys nests one key/value pair under "keys" in a parameter object.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;

class DStoreQueryParameter extends ACMsg {

    protected DStoreQueryParameter(int classType, int storeType) {
        put("classType", classType);
        put("storeType", storeType);
    }

    protected void putKeys(ACObject param, String key, Object value) {
        ACObject keys = new ACObject();
        keys.put(key, value);
        param.put("keys", keys);
    }
}
