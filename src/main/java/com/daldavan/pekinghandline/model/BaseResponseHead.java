/*
 * Serializable response header with a timestamp, an error code and an error message.
 */
package com.daldavan.pekinghandline.model;

import java.io.Serializable;

public class BaseResponseHead implements Serializable {
    public long timestamp;
    public int error_code;
    public String error_msg;
}
