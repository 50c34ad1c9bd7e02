/*
 * Checks HttpUtil's AES request against a local stub server: the cache gets the server address and
 * user but no aesKey, and the gateway echoes requests back. The request runs off the main thread
 * while the test pumps the main looper. The test then checks the decrypted reply and the key left
 * in the cache.
 */
package com.bramero.vwechat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import stubserver.StubServer;

/** The envelope every job rests on: an AES request with no aesKey yet first fetches one (9012, RSA). */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilGatewayTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("sysUrl", server.url());
        cache.put("userName", "13800000001");
        // No aesKey is put here, so the request has to obtain one itself.
        cache.put("MEMBERID", "100001");
        // The echo handler returns the request body, so the reply's response_body carries the
        // greeting back.
        server.gateway.on("echo", call -> call.body);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aesRequestGetsItsKeyThenAnAnswerItDecrypts() throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("greeting", "你好");
        // requestAES returns its String directly, so it runs on a pool thread while the loop below
        // idles the main looper in 20 ms steps.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> HttpUtil.getInstance().requestAES(body, "echo"));
        while (!answer.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        JSONObject reply = JSON.parseObject(answer.get());
        assertEquals("0000", reply.getString("response_code"));
        assertEquals("你好", JSON.parseObject(reply.getString("response_body")).getString("greeting"));
        assertNotNull(ACache.get(RuntimeEnvironment.getApplication()).getAsString("aesKey"));
        // The cached key must match the gateway's key for user 13800000001 and member 100001.
        assertEquals(server.gateway.aesKey("13800000001", "100001"), ACache.get(RuntimeEnvironment.getApplication()).getAsString("aesKey"));
    }
}
