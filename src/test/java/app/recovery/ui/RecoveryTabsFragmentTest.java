/*
 * Robolectric tests of the tab screen MainActivity starts. They check that it has two tabs,
 * "Chats" and "Images", and shows the messages page for MainActivity.PACK first. They also check
 * that choosing a tab moves the pager and sends "update" and then "cleansaver" local broadcasts.
 */
package app.recovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.megaminds.wamraapp.deleted.messages.recovery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTabsFragmentTest extends Screen {

    @Test
    public void launcherShowsBothTabsOverTheMessagesPage() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecoveryTabsFragment tabs = (RecoveryTabsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabLayout = activity.findViewById(R.id.tab);

        assertEquals(2, tabLayout.getTabCount());
        assertEquals("Chats", tabLayout.getTabAt(0).getText());
        assertEquals("Images", tabLayout.getTabAt(1).getText());
        assertEquals(0, tabLayout.getSelectedTabPosition());
        assertEquals(0, tabs.pager.getCurrentItem());
        assertEquals(MainActivity.PACK, tabs.messagesFragment.pack);
        // The messages page loads in the background; its empty text appearing shows the load has
        // finished.
        await(() -> tabs.messagesFragment.emptyView != null);
        assertTrue(tabs.messagesFragment.isVisible());
        // Prints the whole tab view tree, with each text, to standard output.
        print(tabs.getView(), "");
    }

    @Test
    public void selectingATabShowsItsPageAndBroadcastsUpdateThenCleanSaver() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabLayout = activity.findViewById(R.id.tab);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Records the "update" and "cleansaver" broadcasts, each with the extra under its own key.
        List<String> broadcasts = catchBroadcasts("update", "cleansaver");

        tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // Choosing the second tab sends "update" with the extra 2, and nothing else yet.
        assertEquals(Arrays.asList("update 2"), broadcasts);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // "cleansaver" follows only after the main looper moves on by 500 ms, so it is posted with
        // a delay.
        assertEquals(Arrays.asList("update 2", "cleansaver"), broadcasts);

        // Moving the pager back selects tab 0, which shows that the pager and tabs stay in step in
        // both directions.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabLayout.getSelectedTabPosition());
    }
}
