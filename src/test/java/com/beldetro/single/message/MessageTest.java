/*
 * Opens the message list from the home screen's message button and checks how read state, an empty
 * answer and paging show in it. Row titles are coloured default_text_two when unread and
 * grey_light when read, and the tests read those colours from rows built through the adapter. The
 * first test opens message 1 in the detail screen, waits for the server to mark it read, and hands
 * the detail's result back so the list reloads. The second starts from an empty store, then adds
 * 13 messages and pulls down to refresh and up to load more.
 */
package com.beldetro.single.message;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.single.AppTestBase;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.UserMessageInfo;
import com.beldetro.single.ui.activity.MainActivity;
import com.beldetro.single.ui.activity.MessageDetailActivity;
import com.beldetro.single.ui.activity.UserMessageActivity;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTestBase {

    private UserMessageActivity openMessages(String phone, String pwd) {
        MainActivity main = startLoggedIn(phone, pwd);
        main.findViewById(R.id.message_btn).performClick();
        return follow(nextStarted(main), UserMessageActivity.class);
    }

    private static ListView list(UserMessageActivity a) {
        return a.findViewById(R.id.msg_list);
    }

    private static int titleColor(ListView list, int row) {
        // Builds a new row view for the position rather than reading an on-screen child, so the
        // colour can be read whether or not that row is laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getCurrentTextColor();
    }

    private static int color(UserMessageActivity a, int id) {
        return a.getResources().getColor(id);
    }

    @Test
    public void readingAMessageMarksItReadInTheList() {
        UserMessageActivity messages = openMessages(COURIER, COURIER_PWD);
        ListView list = list(messages);
        waitUntil("message list", () -> list.getAdapter().getCount() == 2);
        assertEquals("系统通知", ((UserMessageInfo) list.getAdapter().getItem(0)).getTitle());
        assertEquals(color(messages, R.color.default_text_two), titleColor(list, 0));
        assertEquals(color(messages, R.color.grey_light), titleColor(list, 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = nextStarted(messages);
        MessageDetailActivity detail = follow(open, MessageDetailActivity.class);
        assertEquals("系统通知", text(detail, R.id.title));
        assertEquals("您的快递员资料已审核通过，欢迎加入。", text(detail, R.id.contenttv));
        // The read mark is sent from the detail screen; its request runs on another thread, so the
        // store is polled until message 1 has isread 1.
        waitUntil("read on the server", () -> store.messages.stream().anyMatch(m -> m.id == 1 && m.isread == 1));

        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        // The detail's result is handed back to the list as its activity result; only after that
        // does the list reload and show row 0 as read.
        shadowOf(messages).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitUntil("list shows it read", () -> list.getAdapter().getCount() == 2
                && ((UserMessageInfo) list.getAdapter().getItem(0)).getIsread() == 1);
        assertEquals(color(messages, R.color.grey_light), titleColor(list, 0));
    }

    @Test
    public void emptyListShowsNodateThenPullsRefreshAndLoadMorePages() {
        store.messages.clear();
        UserMessageActivity messages = openMessages(VIP_COURIER, VIP_COURIER_PWD);
        View nodate = messages.findViewById(R.id.nodate);
        waitUntil("empty answer", () -> nodate.getVisibility() == View.VISIBLE);
        ListView list = list(messages);
        assertEquals(0, list.getAdapter().getCount());

        // Each message gets createDate equal to its number, so with newest first the list starts
        // at 通知13 and 通知1 comes last.
        long user = store.userByPhone(VIP_COURIER).id;
        for (int i = 1; i <= 13; i++) {
            Store.Message m = store.postMessage(user, "通知" + i, "内容" + i);
            m.createDate = i;
        }
        View pullLayout = messages.findViewById(R.id.refresh_msg_pr);
        pull(pullLayout, 400);
        // A page holds 12 rows here: the down drag loads 12 of the 13, the up drag adds the 13th,
        // and a further up drag adds none.
        waitUntil("first page", () -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, nodate.getVisibility());
        assertEquals("通知13", ((UserMessageInfo) list.getAdapter().getItem(0)).getTitle());

        // The up drags are made with the last row selected, and setSelection(0) puts the list back
        // at its top before the final down drag.
        list.setSelection(11);
        pull(pullLayout, -400);
        waitUntil("second page", () -> list.getAdapter().getCount() == 13);
        assertEquals("通知1", ((UserMessageInfo) list.getAdapter().getItem(12)).getTitle());
        pull(pullLayout, -400);
        idleOneSecond();
        assertEquals(13, list.getAdapter().getCount());

        list.setSelection(0);
        pull(pullLayout, 400);
        waitUntil("refreshed", () -> list.getAdapter().getCount() == 12);
    }
}
