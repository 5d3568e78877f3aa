// Stand-in for the JS bridge library (com.by.jslib.core), which no package registry serves.
package com.by.jslib.core;

/**
 * Sends a handler's answer back to the page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
