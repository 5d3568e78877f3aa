// Stand-in for the JS bridge library (com.by.jslib.core), which no package registry serves.
package com.by.jslib.core;

/**
 * Takes calls for handlers that are not registered; it answers nothing.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
    }
}
