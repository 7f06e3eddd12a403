/*
 * Callback for a string result or an exception, each tagged with reqCode.
 */
package com.daldavan.pekinghandline.interfaces;

public interface PekingStringCallBack {
    void onSuccess(String res,int reqCode);
    void onError(Exception e,int reqCode);
}
