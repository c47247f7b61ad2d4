/*
 * Drives the messages flow against the stub server seeded by MineScreens. The mine tab's badge
 * shows an unread count, the messages screen loads a first page, and taps on the list's footer
 * fetch further pages until the adapter reports no more. Each page is checked on screen through
 * the texts scan and in the server's recorded state, where the last request's page_num and every
 * message's msg_status are read back at the end.
 */
package com.belrelix.pay.home.activity;

import static com.belrelix.pay.home.fragment.MineScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.MessageListAdapterInPer;
import com.belrelix.testing.Wait;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** P10: the unread badge of the mine tab, then my messages page by page, past the last page. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly seeded server and a signed-in returning user, so no
        // server state carries over from another test.
        signedIn();
    }

    /** The texts shown once the list is scrolled to its end. */
    private static List<String> atTheEnd(MyMessageActivity messages) throws Exception {
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Scrolling to the last adapter position makes the RecyclerView bind the footer row, which
        // is only laid out once it is in view; the settle lets that layout pass run before the
        // texts are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Wait.settle(100);
        return texts(list);
    }

    private static void moreAtTheEnd(MyMessageActivity messages) throws Exception {
        atTheEnd(messages);
        // The footer text is found under the list, and tap climbs to its nearest clickable
        // ancestor, which asks for the next page.
        tap(messages.findViewById(R.id.recyclerView), "查看更多");
    }

    @Test
    public void theMessagesComePageByPageUntilTheLast() throws Exception {
        HomeActivity home = mineTab();
        TextView badge = home.findViewById(R.id.tv_message_num);
        // The badge is filled in after a server reply, so its visibility is polled before its text
        // is read.
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        home.findViewById(R.id.rl_myMessage).performClick();
        MyMessageActivity messages = next(home, MyMessageActivity.class);
        View list = messages.findViewById(R.id.recyclerView);
        Wait.until(() -> texts(list).contains("还款提醒7"));
        assertEquals(View.GONE, messages.findViewById(R.id.rl_noMessage).getVisibility());
        List<String> first = texts(list);
        assertTrue(first.toString(), first.containsAll(List.of("还款提醒7", "您的第7期租金即将到期，请按时还款", "04.07 09:07")));

        moreAtTheEnd(messages);
        // atTheEnd scrolls again on every poll because each new page grows the list and moves its
        // end.
        Wait.until(() -> atTheEnd(messages).contains("还款提醒1"));
        // The stub keeps the latest request for each path, so page_num 2 means one footer tap
        // fetched exactly one more page.
        assertEquals("2", state().getJSONObject("last").getJSONObject("/c/mq/api/reqMessages/").getString("page_num"));

        moreAtTheEnd(messages);
        MessageListAdapterInPer adapter = (MessageListAdapterInPer) ((RecyclerView) list).getAdapter();
        // Waiting on the adapter state first makes sure the third-page reply was handled before
        // the end text is looked for.
        Wait.until(() -> adapter.LOADSTATE == adapter.NOMORE); // taps on the footer ask no more
        Wait.until(() -> atTheEnd(messages).contains("已经到底了"));
        assertEquals(8, adapter.getItemCount());
        // page_num is still 3, so reaching the end sent no further request.
        assertEquals("3", state().getJSONObject("last").getJSONObject("/c/mq/api/reqMessages/").getString("page_num"));
        JSONArray all = state().getJSONObject("messages").getJSONArray(PHONE);
        for (int i = 0; i < all.length(); i++) {
            // Every stored message of this user ends with msg_status 1, not just those on the
            // first page.
            assertEquals(1, all.getJSONObject(i).getInt("msg_status"));
        }
    }
}
