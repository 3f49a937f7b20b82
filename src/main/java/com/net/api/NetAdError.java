package com.net.api;

/**
 * An error code and its message, as the listeners receive them.
 */
public class NetAdError {
    public final int code;
    public final String msg;

    public NetAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
