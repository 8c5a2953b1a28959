/*
 * Generic envelope for a server reply parsed with Gson: a numeric result code, an error message
 * and a payload of type T.
 */
package com.ellelix.zcgamesdk.plugin.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {
    /**
     * Gson fills this from the JSON key result; renaming the Java field keeps parsing intact, but
     * changing the annotation value breaks it.
     */
    @SerializedName("result")
    private int code;
    @SerializedName("error")
    private String errorMsg;
    @SerializedName("data")
    private T data;


    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Only code 0 counts as success. Because an int field defaults to 0, a reply whose JSON lacks
     * result also reports success.
     */
    public boolean successful(){
        if(code == 0) return true;
        else return false;
    }

}
