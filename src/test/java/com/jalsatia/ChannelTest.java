/*
 * Tests the channel and topic detail screens, plus two older topic and channel-list screens,
 * against the stub server. Screens are opened from the personal page, from a related-channel
 * strip, or from static `invoke` entries on a bare host activity. Because Robolectric lists have
 * no size of their own, the helpers lay out list views at fixed sizes before reading rows. Follow
 * state is checked in the server's store under its lock, and page sizes are set on the server
 * before the screen that pages is opened.
 */
package com.jalsatia;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatia.ui.activity.ChannelListActivity;
import com.jalsatia.ui.activity.LoginActivity;
import com.jalsatia.ui.activity.TopicDetailActivity;
import com.jalsatia.ui2.activity.mine.ChannelDetailActivity2;
import com.jalsatia.ui2.activity.mine.MineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.jalsatia.AppTestSupport.PASSWORD;
import static com.jalsatia.AppTestSupport.PHONE;
import static com.jalsatia.AppTestSupport.settle;
import static com.jalsatia.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel or topic page as the personal page's follows list opens it: info, videos page by
 * page, related channels, follow and unfollow.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.server();
    }

    /**
     * The store maps each user id to a map keyed by the ids that user follows. Both keys must be
     * present, and a user with no entry reads as false.
     */
    private boolean follows(long user, long id) {
        synchronized (server.store()) {
            return server.store().follows.containsKey(user) && server.store().follows.get(user).containsKey(id);
        }
    }

    /** The row at the position, the list laid out tall enough to hold it. */
    private static View row(Activity activity, int position) {
        // A list with no size binds no rows, so it is measured and laid out at 480 by 2000 first.
        // If the position still has no holder, `findViewHolderForAdapterPosition` returns null and
        // this throws.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(Activity activity) {
        // Counts every adapter item, including the related strip and the end row, not only videos.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static ChannelDetailActivity2 opened(Activity from) {
        // Consumes whatever intent `from` started last and does not check which screen it names.
        return Robolectric.buildActivity(ChannelDetailActivity2.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void channelFromTheFollowsListPagesItsVideosAndIsFollowedAndUnfollowed() {
        AppTestSupport.login(PHONE, PASSWORD);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Row 1 is read next, so at least two items must be present.
        waitFor(() -> rows(mine) >= 2);
        View followed = row(mine, 1);
        assertEquals("玩物志", text(followed.findViewById(R.id.text_title)));
        followed.findViewById(R.id.item_container).performClick();
        ChannelDetailActivity2 channel = opened(mine);
        // the related strip, three videos and the end row
        waitFor(() -> "玩物志".equals(text(channel.findViewById(R.id.text_title))) && rows(channel) == 5);
        // A channel the logged-in user already follows shows the followed label.
        assertEquals("已关注", text(channel.findViewById(R.id.radio_follow)));

        // Row 0 holds its own nested list; it is laid out when row 0 is, so its position 1 can be
        // read.
        RecyclerView strip = row(channel, 0).findViewById(R.id.recycler_view);
        View other = strip.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("新奇", text(other.findViewById(R.id.text_title)));
        // Set before the click, so the requests of the next screen get one item per page.
        server.setPerPage(1);
        other.findViewById(R.id.item_container).performClick();
        ChannelDetailActivity2 third = opened(channel);
        waitFor(() -> rows(third) == 2);
        ((RecyclerView) third.findViewById(R.id.recycler_view)).scrollBy(0, 50);
        // the second and last page
        waitFor(() -> rows(third) == 4);

        third.findViewById(R.id.radio_follow).performClick();
        waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        // The follow must reach the store for user 1 and id 3; the second click removes it again
        // and resets the label.
        assertTrue(follows(1, 3));
        third.findViewById(R.id.radio_follow).performClick();
        waitFor(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(1, 3));
        assertEquals("关注", text(third.findViewById(R.id.radio_follow)));
    }

    @Test
    public void topicPageFollowAsksForLoginFirstAndResumesAfterIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened from a bare host while logged out.
        ChannelDetailActivity2.invoke(host, 1, "101");
        ChannelDetailActivity2 topic = opened(host);
        waitFor(() -> "手作".equals(text(topic.findViewById(R.id.text_title))) && rows(topic) > 1);
        topic.findViewById(R.id.radio_follow).performClick();
        Intent login = shadowOf(topic).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Following logged out only opens login; nothing reaches the store.
        assertFalse(follows(2, 101));

        AppTestSupport.login("13800000002", "password2");
        // Logs in as the second account and returns the login answer. The page then carries out
        // the follow it was holding, with no second click.
        shadowOf(topic).receiveResult(login, 111, null);
        waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows(2, 101));
    }

    @Test
    public void oldTopicPageFollowsATopicAndUnfollowsIt() {
        AppTestSupport.login(PHONE, PASSWORD);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as the favourites and home topic lists open it: 模型, which user 1 does not follow
        TopicDetailActivity.invoke(host, "102");
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The follow button is pressed only after the title shows the topic.
        waitFor(() -> "模型".equals(text(topic.findViewById(R.id.text_title_tb))));
        settle();
        topic.findViewById(R.id.btn_follow).performClick();
        // Each click flips the store's follow for user 1 and topic 102; `settle` between clicks
        // lets the previous request finish.
        waitFor(() -> follows(1, 102));
        settle();
        topic.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> !follows(1, 102));
        settle();
    }

    @Test
    public void oldChannelListLoadsItsLastPage() {
        // Two channels per page, so the list needs a second request.
        server.setPerPage(2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelListActivity.invoke(host);
        ListView list = Robolectric.buildActivity(ChannelListActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get().findViewById(R.id.list_view);
        // the pull header, the first page's two channels and the footer
        waitFor(() -> list.getCount() == 4);
        // scrolled to its end, the list asks for the next page
        list.setSelection(3);
        // A laid-out size lets the selection bring the end of the list into view, where loading
        // the next page is triggered.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The footer is the adapter's last view; its first child holds the status text, which
        // changes once no page is left.
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        waitFor(() -> "没有更多了".equals(text(footer)));
        assertEquals("channels after loading the second and last page", 5, list.getCount());
        // Position 3 of the adapter now holds a channel from the second page.
        assertEquals("新奇", text(list.getAdapter().getView(3, null, list).findViewById(R.id.text_title)));
    }
}
