/*
 * Generic reply wrapper; T gives the type of the data payload.
 */
package com.alnoren.core.model;

/**
 * The backend's reply envelope: {"code":200,"message":"...","data":{...}}.
 */
public class BaseModel<T> {
    public int code;
    public String message;
    public T data;
}
