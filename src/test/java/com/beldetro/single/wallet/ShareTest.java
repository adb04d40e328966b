/*
 * Checks the share-profit screen opened through item 2 of the home menu. A VIP courier's invite
 * code is shown and appended to the shared link for each of three platforms. A courier who is not
 * a VIP instead gets a dialog that offers sharing without a code or becoming a VIP. Shares are
 * observed through Robolectric's log under the ShareAction tag, and lastShare returns its newest
 * message.
 */
package com.beldetro.single.wallet;

import android.app.Dialog;
import android.view.View;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.apshare.Defaultcontent;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.ShareProfitActivity;
import com.beldetro.single.ui.activity.VIPActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    private ShareProfitActivity openShare(String phone, String pwd) {
        MainActivity main = startLoggedIn(phone, pwd);
        menuItem(main, 2);
        return follow(nextStarted(main), ShareProfitActivity.class);
    }

    private static String lastShare() {
        // Returns an empty string when nothing was logged, so the assertions fail on content
        // rather than on an index.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void vipSharesInviteLinkToWeChatMomentsAndQq() {
        ShareProfitActivity share = openShare(VIP_COURIER, VIP_COURIER_PWD);
        assertEquals("KY0003", text(share, R.id.code_tv));
        int[] items = {R.id.chat_item, R.id.chat_circle_item, R.id.qq_item};
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ"};
        for (int i = 0; i < items.length; i++) {
            share.findViewById(R.id.share_btn).performClick();
            assertEquals(View.VISIBLE, share.findViewById(R.id.sharelayout).getVisibility());
            share.findViewById(items[i]).performClick();
            // The log message starts with the platform name; the code directly follows the base
            // URL, and a space ends the url value.
            assertTrue(lastShare(), lastShare().startsWith("share to " + platforms[i] + ":"));
            assertTrue(lastShare(), lastShare().contains("url=" + Defaultcontent.url + "KY0003 "));
            // Picking a platform closes the share panel, so each loop round opens it again with
            // share_btn.
            assertEquals(View.GONE, share.findViewById(R.id.sharelayout).getVisibility());
        }
    }

    @Test
    public void nonVipGetsBecomeVipDialogAndSharesNoCode() {
        ShareProfitActivity share = openShare(COURIER, COURIER_PWD);
        // The code view is INVISIBLE, not GONE, for a courier who is not a VIP.
        assertEquals(View.INVISIBLE, share.findViewById(R.id.code_tv).getVisibility());
        share.findViewById(R.id.share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing sharetv in the dialog goes on to share; the link then ends right after the base
        // URL, with no code.
        dialog.findViewById(R.id.sharetv).performClick();
        share.findViewById(R.id.chat_item).performClick();
        assertTrue(lastShare(), lastShare().contains("url=" + Defaultcontent.url + " "));

        share.findViewById(R.id.share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viptv).performClick();
        follow(shadowOf(share).getNextStartedActivity(), VIPActivity.class);
        // Choosing viptv starts VIPActivity and finishes the share screen.
        assertTrue(share.isFinishing());
    }
}
