/*
 * Maps a JSON error body onto error, description and errorCode by field name with Gson, and turns
 * it into an ACException.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.google.gson.Gson;

class ResponseError {

    String error;
    String description;
    int errorCode;

    static ResponseError parse(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, ResponseError.class);
    }

    ACException getException() {
        return new ACException(errorCode, error, description);
    }

}
