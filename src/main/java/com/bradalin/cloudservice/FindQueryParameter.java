/*
 * A store query that looks up a record by device id, built as findParam.keys.id = deviceId with
 * class type and store type both 1.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;

class FindQueryParameter extends DStoreQueryParameter {

    private ACObject findParam = new ACObject();

    FindQueryParameter(long deviceId) {
        super(1, 1);
        putKeys(findParam, "id", deviceId);
        put("findParam", findParam);
    }
}
