// Stand-in for the JS bridge library (com.by.jslib.core), which no package registry serves.
package com.by.jslib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView the page talks to through the JavaScript object "jsBridge":
 * {@code jsBridge.callHandler(handlerName, data, callbackId)} runs the handler registered under
 * that name (the default handler for an empty or unknown name) on the UI thread. Its answer comes
 * back to the page as {@code jsBridgeCallback(callbackId, data)}; an empty callbackId asks for none.
 */
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        addJavascriptInterface(new JsBridge(), "jsBridge");
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsBridge(), "jsBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * The object the page sees as "jsBridge". Its calls arrive on a background thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = TextUtils.isEmpty(handlerName) ? null : handlers.get(handlerName);
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler == null) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (TextUtils.isEmpty(callbackId)) {
                                return;
                            }
                            // JSONObject.quote makes each value a JS string literal; evaluateJavascript,
                            // unlike a "javascript:" URL, does not percent-decode it.
                            evaluateJavascript("jsBridgeCallback(" + JSONObject.quote(callbackId) + ","
                                    + JSONObject.quote(answer) + ")", null);
                        }
                    });
                }
            });
        }
    }
}
