/*
 * Robolectric tests of the messages page: it lists only the rows stored for MainActivity.PACK,
 * inserts an "Ad" placeholder at position 10 when eleven messages are stored, and swaps its empty
 * text for the list after a "refresh" broadcast. Rows are written straight into
 * MessageRepository's table before or while the activity runs, and await lets the page's
 * background load finish.
 */
package app.recovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.megaminds.wamraapp.deleted.messages.recovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import adapters.MessageAdapter;
import data.MessageRepository;

@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest extends Screen {
    private ActivityController<MainActivity> app;

    /**
     * Writes through the repository's own database, so the page reads the same file; the
     * autoincrement _id keeps insertion order. For i = 1 the time is "10:01".
     */
    private static void store(String pack, int count) {
        MessageRepository repository = new MessageRepository(RuntimeEnvironment.getApplication());
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put("pack", pack);
            row.put("sender", "sender " + i);
            row.put("text", "text " + i);
            row.put("time", "10:0" + i);
            repository.getWritableDatabase().insert("messages", null, row);
        }
        // Releases the helper's connection before the page opens its own.
        repository.close();
    }

    private MessageListFragment launch() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // The page is reached through the messagesFragment field of the tabs fragment, the first
        // fragment MainActivity adds.
        return ((RecoveryTabsFragment) app.get().getSupportFragmentManager().getFragments().get(0)).messagesFragment;
    }

    @Test
    public void listsTheStoredMessagesOfItsPackageOnly() throws InterruptedException {
        store(MainActivity.PACK, 2);
        // These three rows belong to another package and must be left out, giving two rows, not
        // five.
        store("other.messenger", 3);
        MessageListFragment page = launch();
        await(() -> page.adapter != null);

        assertEquals(2, page.adapter.getItemCount());
        MessageAdapter.MessageHolder second = (MessageAdapter.MessageHolder) row(page.recyclerView, 1);
        assertEquals("sender 1", second.sender.getText().toString());
        assertEquals("text 1", second.text.getText().toString());
        assertEquals("10:01", second.time.getText().toString());
    }

    @Test
    public void elevenMessagesGiveTwelveRowsWithThePlaceholderAtRowTen() throws InterruptedException {
        store(MainActivity.PACK, 11);
        MessageListFragment page = launch();
        await(() -> page.adapter != null);

        // Eleven messages plus one placeholder make twelve rows; the placeholder takes row 10, so
        // message 10 moves to row 11.
        assertEquals(12, page.adapter.getItemCount());
        assertEquals("sender 9", ((MessageAdapter.MessageHolder) row(page.recyclerView, 9)).sender.getText().toString());
        assertEquals("Ad", ((TextView) row(page.recyclerView, 10).itemView).getText().toString());
        assertEquals("sender 10", ((MessageAdapter.MessageHolder) row(page.recyclerView, 11)).sender.getText().toString());
    }

    @Test
    public void emptyTextShowsUntilARefreshFindsStoredMessages() throws InterruptedException {
        MessageListFragment page = launch();
        await(() -> page.emptyView != null);
        assertEquals(page.getString(R.string.empty_message), page.emptyView.getText().toString());
        // The empty text sits directly in the page's root layout.
        assertSame(page.rootLayout, page.emptyView.getParent());
        assertNull(page.recyclerView);

        store(MainActivity.PACK, 2);
        // The action "refresh" doubles as the extra's key; the value's text does not matter to
        // this test.
        LocalBroadcastManager.getInstance(page.context).sendBroadcast(new Intent("refresh").putExtra("refresh", "new rows"));
        await(() -> page.recyclerView != null && page.recyclerView.getAdapter() != null);

        assertEquals(2, page.recyclerView.getAdapter().getItemCount());
        assertNull(page.emptyView.getParent());

        // Once the screen is gone, its page reloads no more.
        app.destroy();
        store(MainActivity.PACK, 1);
        LocalBroadcastManager.getInstance(page.context).sendBroadcast(new Intent("refresh").putExtra("refresh", "new rows"));
        ShadowLooper.idleMainLooper();
        // Gives any background reload time to finish; the count stays at two although a third row
        // was stored.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(2, page.recyclerView.getAdapter().getItemCount());
    }
}
