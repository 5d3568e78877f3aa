// Stand-in for the JS bridge library (com.by.jslib.core), which no package registry serves.
package com.by.jslib.core;

/**
 * A handler the page calls by name; it answers through the CallBackFunction.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
