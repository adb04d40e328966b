/*
 * Calls VolleyUtil's login and authentication requests directly against the server, without any
 * screen. send hands a listener pair to a request, keeps the answer in a one-element array and
 * runs the main looper until that array is filled. The token from a successful login is put into
 * UserConfigure's header map, which the authentication request then carries.
 */
package com.beldetro.single.net;

import com.android.volley.Response;
import com.beldetro.single.AppTestBase;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.util.VolleyUtil;
import com.beldetro.single.util.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class VolleyLoginTest extends AppTestBase {

    /** Sends a request through VolleyUtil and waits for its answer. */
    private static JSONObject send(BiConsumer<Response.Listener<JSONObject>, Response.ErrorListener> request) {
        JSONObject[] answer = new JSONObject[1];
        // The error listener throws AssertionError, so a failed request fails the test instead of
        // leaving waitUntil to time out.
        request.accept(response -> answer[0] = response, error -> { throw new AssertionError(error); });
        waitUntil("answer", () -> answer[0] != null);
        return answer[0];
    }

    private static JSONObject login(String phone, String password) {
        return send((ok, error) -> VolleyUtil.getInstance(RuntimeEnvironment.getApplication())
                .login(phone, MD5Util.MD5(password), 2, ok, error));
    }

    @Test
    public void rightPasswordGivesTokenThatAuthenticatesWithRole() throws Exception {
        JSONObject answer = login(COURIER, COURIER_PWD);
        assertEquals("10000", answer.getString("code"));
        String token = answer.getJSONObject("data").getString("TOKEN");
        assertFalse(token.isEmpty());
        UserConfigure.instance().getHttpHeader().put("X-BELDATEC-APP-Token", token);
        JSONObject user = send((ok, error) -> VolleyUtil.getInstance(RuntimeEnvironment.getApplication())
                .authentication(ok, error));
        assertEquals("10000", user.getString("code"));
        // Role 8 is the value the server gives this courier account.
        assertEquals(8, user.getJSONObject("data").getInt("role"));
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() throws Exception {
        // Code 10001 answers a known phone with a wrong password; 10002 answers a phone with no
        // account.
        assertEquals("10001", login(COURIER, "not-it").getString("code"));
        assertEquals("10002", login("13999999999", COURIER_PWD).getString("code"));
    }
}
