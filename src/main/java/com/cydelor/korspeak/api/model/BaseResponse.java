/*
 * Generic reply envelope from the server: a result flag string, a message, and an untyped payload.
 * Callers turn the payload into model types with getList or getValue, and each call builds its own
 * ObjectMapper.
 */
package com.cydelor.korspeak.api.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseResponse {

    private String result;      //true, false
    private String message;
    /**
     * Declared Object so the payload keeps whatever shape arrived, a list or a map, until a caller
     * asks for a concrete type.
     */
    @JsonProperty
    private Object values;

    /**
     * 값이 리스트인경우 해당 리스트를 반환
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(Class<T> valueType) {
        // Never returns null: a payload that is absent or is not a list gives an empty list.
        // Example: values [{"codeId":"A"}] with CodeItem.class gives one CodeItem whose codeId is
        // "A".
        List<T> outputList = new ArrayList<>();
        if(values != null && values instanceof List) {
            ObjectMapper objectMapper = new ObjectMapper();

            for(Object element:(List<Object>)values) {
                outputList.add(objectMapper.convertValue(element, valueType));
            }
        }

        return outputList;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 값이 오브젝트인경우 해당 오브젝트를 반환
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {

        // Stays null unless the payload is a map, so a list payload returns null here.
        T value = null;

        ObjectMapper objectMapper = new ObjectMapper();

        if(values != null && values instanceof Map)value = objectMapper.convertValue(values, valueType);

        return value;
    }

    public boolean isResult() {
        // Only the exact lowercase string "true" counts; null, empty, "TRUE" and "false" all give
        // false.
        if(TextUtils.isEmpty(result))return false;
        else if(result.equals("true"))return true;
        else return false;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseVO{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", values=" + values +
                '}';
    }
}
