package com.beldetro.single.net;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.net.util.VolleyUtil;
import com.beldetro.single.util.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class VolleyLoginTest extends AppTestBase {

    private JSONObject login(String phone, String password) {
        JSONObject[] answer = new JSONObject[1];
        VolleyUtil.getInstance(RuntimeEnvironment.getApplication()).login(phone, MD5Util.MD5(password), 2,
                response -> answer[0] = response, error -> { throw new AssertionError(error); });
        waitUntil("login answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void rightPasswordGivesTokenAndRole() throws Exception {
        JSONObject answer = login(COURIER, COURIER_PWD);
        assertEquals("10000", answer.getString("code"));
        JSONObject user = answer.getJSONObject("data");
        assertFalse(user.getString("TOKEN").isEmpty());
        assertEquals(8, user.getInt("role"));
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() throws Exception {
        assertEquals("10001", login(COURIER, "not-it").getString("code"));
        assertEquals("10002", login("13999999999", COURIER_PWD).getString("code"));
    }
}
