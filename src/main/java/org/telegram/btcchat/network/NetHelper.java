/*
 * Runs each request as a task on a pool of three worker threads. The body is serialized with Gson
 * and posted to UrlConfig's server address plus the given path. The reply text is then parsed
 * twice: first into Envelope to read code and msg, then into the caller's class on success. Every
 * outcome, success, server failure or exception, reaches the listener through a Handler on the
 * main looper, so listener code may touch views. instance() lazily creates and returns one shared
 * NetHelper, whose thread pool and Gson all requests then share. Each request also carries the
 * current client user id in an X-User-Id header.
 */
package org.telegram.btcchat.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.telegram.btcchat.config.UrlConfig;
import org.telegram.messenger.UserConfig;

/**
 * 钱包接口的网络请求：在后台线程以 JSON POST 到服务器，结果回到主线程。
 * 服务器的每个应答都是 {code, msg, data}：code 为 200 时整个应答解析为指定的类并回调 onSuccess，
 * 其他 code 回调 onFailed(code, msg)；网络或解析出错时回调 onFailed(-1, 异常信息)。
 */
public class NetHelper {

    /**
     * Only this envelope code counts as success. Any other value, including other 2xx codes, goes
     * to onFailed with the server's code and msg.
     */
    private static final int SUCCESS_CODE = 200;
    /**
     * Code passed to onFailed when posting, reading or parsing throws, instead of a code from the
     * server.
     */
    private static final int ERROR_CODE = -1;

    private static NetHelper sInstance;

    /**
     * At most three requests run at once, and any further ones wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Gson mGson = new Gson();

    public interface NetListener<T> {
        void onSuccess(int code, T response);

        void onFailed(int code, String msg);
    }

    /**
     * Synchronized, so two threads that call it for the first time at once cannot create two
     * instances.
     */
    public static synchronized NetHelper instance() {
        if (sInstance == null) {
            sInstance = new NetHelper();
        }
        return sInstance;
    }

    /**
     * Forwards to the four-argument overload without passing the context on.
     */
    public <T> void sendRequest(Context context, String url, Object body, Class<T> clazz, NetListener<T> listener) {
        sendRequest(url, body, clazz, listener);
    }

    public <T> void sendRequest(final String url, final Object body, final Class<T> clazz, final NetListener<T> listener) {
        // The Handler is created on the calling thread but bound to the main looper, so posts from
        // the worker land on the UI thread whichever thread called sendRequest.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = post(UrlConfig.getServerUrl() + url, mGson.toJson(body));
                    // Gson skips JSON fields the class does not declare, so this parse picks out
                    // only code and msg from the full reply.
                    final Envelope envelope = mGson.fromJson(text, Envelope.class);
                    if (envelope.code == SUCCESS_CODE) {
                        // Example: for a reply such as {code:200, msg:"ok", data:{...}}, the same
                        // text is parsed again, and response.data holds the payload when clazz
                        // declares a data field.
                        final T response = mGson.fromJson(text, clazz);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(SUCCESS_CODE, response);
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(envelope.code, envelope.msg);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Any exception lands here, whether from connecting, from getInputStream on an
                    // HTTP error status, or from Gson. e.getMessage() may be null, so onFailed can
                    // receive a null msg.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(ERROR_CODE, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes json as a UTF-8 POST body and returns the whole response body decoded as UTF-8. The
     * finally block disconnects on every path, including exceptions.
     */
    private String post(String address, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Connecting may take up to 15 seconds and each read up to 30 seconds. After that a
            // timeout exception reaches onFailed with code -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The user id is read on the worker thread at send time, not when sendRequest was
            // called.
            connection.setRequestProperty("X-User-Id", String.valueOf(UserConfig.getClientUserId()));
            OutputStream out = connection.getOutputStream();
            try {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int read;
                // Reads in 4 KB chunks until end of stream and decodes only once at the end.
                // Decoding per chunk could split a multi-byte UTF-8 character across two reads.
                while ((read = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, read);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 应答外层：只读 code 和 msg
     */
    private static class Envelope {
        /**
         * Stays 0 when the reply has no code field, and 0 counts as failure.
         */
        int code;
        String msg;
    }
}
