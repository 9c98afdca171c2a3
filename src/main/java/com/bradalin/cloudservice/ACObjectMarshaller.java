/*
 * Converts ACObject trees to and from JSON text with Jackson's streaming generator and parser.
 * marshal walks the keys recursively, writing nested ACObjects as JSON objects and Lists as
 * arrays; any other value goes through the generator's object writer. unmarshal fills the given
 * ACObject from a top-level object, or from a top-level array by adding each element under
 * "defaultKey". Inside objects, a nested object becomes a new ACObject under its key. Array
 * elements are appended to their key through add, and scalars become String, Boolean, Long or
 * Double.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.MappingJsonFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Set;

public class ACObjectMarshaller {

    public static byte[] marshal(ACObject obj) throws IOException {
        // MappingJsonFactory attaches an ObjectMapper as codec, which lets writeObject and
        // writeObjectField serialize values that are not plain JSON scalars.
        JsonFactory jsonFactory = new MappingJsonFactory();
        StringWriter output = new StringWriter();
        JsonGenerator jsonGenerator = jsonFactory.createGenerator(output);
        marshalObject(obj, jsonGenerator);
        // The generator buffers internally, so without flush the StringWriter could hold truncated
        // text when read.
        jsonGenerator.flush();
        // getBytes uses the platform default charset, which matches the new String(payload)
        // decoding in unmarshal on the same platform.
        return output.toString().getBytes();
    }

    private static void marshalObject(ACObject obj, JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStartObject();
        Set<String> keys = obj.getKeys();
        for (String key : keys) {
            Object value = obj.get(key);
            if (value instanceof ACObject) {
                jsonGenerator.writeFieldName(key);
                marshalObject((ACObject) value, jsonGenerator);
            } else if (value instanceof List) {
                jsonGenerator.writeArrayFieldStart(key);
                // Each list item that is an ACObject is written by this method, and any other item
                // is handed to the codec through writeObject.
                for (Object item : (List) value) {
                    if (item instanceof ACObject) {
                        marshalObject((ACObject) item, jsonGenerator);
                    } else {
                        jsonGenerator.writeObject(item);
                    }
                }
                jsonGenerator.writeEndArray();
            } else {
                jsonGenerator.writeObjectField(key, value);
            }
        }
        jsonGenerator.writeEndObject();
    }


    /**
     * A null payload leaves obj unchanged without error. An empty or scalar payload yields a first
     * token that is neither START_OBJECT nor START_ARRAY, so it throws "wrong json format".
     * Example: [1,{"a":2}] adds Long 1 and then an ACObject holding a=2, both under "defaultKey".
     * Only the first top-level value is read.
     */
    public static void unmarshal(ACObject obj, byte[] payload) throws IOException {
        if (payload == null) {
            return;
        }
        JsonFactory jsonFactory = new MappingJsonFactory();
        JsonParser jsonParser = jsonFactory.createParser(new StringReader(new String(payload)));
        JsonToken token = jsonParser.nextToken();
        if (JsonToken.START_OBJECT == token) {
            unmarshalObject(obj, jsonParser);
        } else if (JsonToken.START_ARRAY == token) {
            while (true) {
                token = jsonParser.nextToken();
                if (JsonToken.END_ARRAY == token) {
                    break;
                } else if (JsonToken.START_OBJECT == token) {
                    ACObject child = new ACObject();
                    unmarshalObject(child, jsonParser);
                    obj.add("defaultKey", child);
                } else {
                    Object value = unmarshalValue(token, jsonParser);
                    obj.add("defaultKey", value);
                }
            }
        } else {
            throw new IOException("wrong json format");
        }
    }

    /**
     * Each nested call consumes tokens up to and including its own END_OBJECT, so when this loop
     * sees END_OBJECT it always belongs to the current object.
     */
    private static void unmarshalObject(ACObject obj, JsonParser jsonParser) throws IOException {
        while (true) {
            JsonToken token = jsonParser.nextToken();
            if (JsonToken.END_OBJECT == token) {
                break;
            } else {
                unmarshalField(obj, jsonParser);
            }
        }
    }

    private static void unmarshalField(ACObject obj, JsonParser jsonParser) throws IOException {
        // The parser must sit on a FIELD_NAME token here, which unmarshalObject ensures by
        // advancing one token before each call.
        String key = jsonParser.getCurrentName();
        // An array value is appended element by element through add, so an empty array adds
        // nothing under the key. A scalar or null replaces the key through put.
        JsonToken token = jsonParser.nextToken();
        if (JsonToken.START_OBJECT == token) {
            ACObject child = new ACObject();
            unmarshalObject(child, jsonParser);
            obj.put(key, child);
        } else if (JsonToken.START_ARRAY == token) {
            while (true) {
                token = jsonParser.nextToken();
                if (JsonToken.END_ARRAY == token) {
                    break;
                } else if (JsonToken.START_OBJECT == token) {
                    ACObject item = new ACObject();
                    unmarshalObject(item, jsonParser);
                    obj.add(key, item);
                } else {
                    Object value = unmarshalValue(token, jsonParser);
                    obj.add(key, value);
                }
            }
        } else {
            Object value = unmarshalValue(token, jsonParser);
            obj.put(key, value);
        }
    }

    /**
     * Every JSON integer becomes a Long, so 5 is read as 5L, and every decimal becomes a Double.
     * VALUE_NULL and any unlisted token give null.
     */
    private static Object unmarshalValue(JsonToken token, JsonParser jsonParser) throws IOException {
        if (JsonToken.VALUE_STRING == token) {
            return jsonParser.getValueAsString();
        } else if (JsonToken.VALUE_TRUE == token || JsonToken.VALUE_FALSE == token) {
            return jsonParser.getValueAsBoolean();
        } else if (JsonToken.VALUE_NUMBER_INT == token) {
            return jsonParser.getValueAsLong();
        } else if (JsonToken.VALUE_NUMBER_FLOAT == token) {
            return jsonParser.getValueAsDouble();
        } else {
            return null;
        }
    }

}
