/*
 * Checks NetHelper.sendRequest against a local HTTP server on a loopback port chosen by the
 * system. The wallet.server property points at that server for each test and is restored
 * afterwards, and user 1001 is set as the current user. "/echo" returns the X-User-Id header and
 * the posted body joined by "|" as its token, while "/refuse" returns a failure code with a
 * message. A listener records the code and the parsed response or message, and asserts that it
 * runs on the main looper; send then polls until that happens. A stopped server yields a negative
 * code.
 */
package org.telegram.btcchat.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.btcchat.TestEnv;
import org.telegram.btcchat.httpreponse.H5TempTokenResponse;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {

    private HttpServer server;
    private String previousServer;
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port; the chosen one is read back when the property is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/echo" answers code 200 with the user header and the posted body as the token
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // For user 1001 posting {"coinName":"BTC"} the token becomes 1001|{"coinName":"BTC"}.
            String token = exchange.getRequestHeaders().getFirst("X-User-Id") + "|" + body.toString("UTF-8");
            // Gson quotes and escapes the token, so the braces and quotes inside it keep the reply
            // valid JSON.
            reply(exchange, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"token\":" + new com.google.gson.Gson().toJson(token) + "}}");
        });
        // The HTTP status is 200 either way; the failure is signalled by the code field in the
        // body.
        server.createContext("/refuse", exchange -> reply(exchange, "{\"code\":400100,\"msg\":\"币种不存在\",\"data\":null}"));
        server.start();
        // Kept so tearDown can restore the property or clear it if it was unset.
        previousServer = System.getProperty("wallet.server");
        System.setProperty("wallet.server", "http://127.0.0.1:" + server.getAddress().getPort());
        TLRPC.User user = new TLRPC.User();
        user.id = 1001;
        UserConfig.setCurrentUser(user);
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (previousServer != null) {
            System.setProperty("wallet.server", previousServer);
        } else {
            System.clearProperty("wallet.server");
        }
        UserConfig.setCurrentUser(null);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // The length is given in UTF-8 bytes, not characters, because the Chinese message takes
        // more than one byte per character.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private void send(String path, Object body) {
        NetHelper.instance().sendRequest(path, body, H5TempTokenResponse.class, new NetHelper.NetListener<H5TempTokenResponse>() {
            @Override
            public void onSuccess(int code, H5TempTokenResponse response) {
                // Both callbacks must arrive on the main looper; an assertion failure here leaves
                // result unset, and await then times out.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = code;
                result[1] = response;
            }

            @Override
            public void onFailed(int code, String msg) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = code;
                result[1] = msg;
            }
        });
        // The answer comes from a network thread, so the main looper is polled until a callback
        // fills result[0].
        TestEnv.await(() -> result[0] != null);
    }

    @Test
    public void successPostsJsonWithUserHeaderAndParsesBody() {
        send("/echo", Collections.singletonMap("coinName", "BTC"));
        // The code passed on is the body's code field, and the token shows the user header and the
        // JSON body as sent.
        assertEquals(200, result[0]);
        assertEquals("1001|{\"coinName\":\"BTC\"}", ((H5TempTokenResponse) result[1]).data.token);
    }

    @Test
    public void otherCodeGoesToOnFailedWithServerMessage() {
        send("/refuse", new Object());
        assertEquals(400100, result[0]);
        assertEquals("币种不存在", result[1]);
    }

    @Test
    public void noServerGivesNegativeCode() throws Exception {
        // With the server stopped the connection fails, and the listener gets a negative code
        // instead of a server code.
        server.stop(0);
        send("/echo", new Object());
        assertTrue((Integer) result[0] < 0);
    }
}
