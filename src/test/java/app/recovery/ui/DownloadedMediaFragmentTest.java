/*
 * Robolectric tests of the downloaded-media page inside the tab screen: file order, the empty
 * text, refresh broadcasts and the permission paths on API 33 and on API 30. Each test writes
 * files into a folder under the public Downloads directory, launches MainActivity with chosen
 * permissions granted, and uses await to let the page's background scan finish before reading rows
 * through row. Broadcasts are sent and caught with the same action strings the page uses.
 */
package app.recovery.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.megaminds.wamraapp.deleted.messages.recovery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import adapters.MediaAdapter;

@RunWith(RobolectricTestRunner.class)
public class DownloadedMediaFragmentTest extends Screen {
    /**
     * The permissions the page asks for on API 33, in the order the request assertions expect.
     */
    private static final String[] MEDIA = {"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
    /**
     * Captured at construction so restoreSdk can undo the API 30 test's override; SDK_INT is
     * static and would otherwise carry into later tests.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private ActivityController<MainActivity> app;
    private MainActivity activity;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Writes a file of that size into the folder that the page lists, modified at the given time. */
    private static File write(String name, long size, long modified) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Wamra Downloaded Media");
        folder.mkdirs();
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Gives the file its size without writing content, so a 5,000,000-byte file costs
            // nothing to write.
            out.setLength(size);
        }
        // Set after writing, since a write updates the modification time.
        file.setLastModified(modified);
        return file;
    }

    private DownloadedMediaFragment launch(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        // The tabs fragment is the first one MainActivity adds, and the page is reached through
        // its downloadedFragment field.
        return ((RecoveryTabsFragment) activity.getSupportFragmentManager().getFragments().get(0)).downloadedFragment;
    }

    /** Sends the page's own broadcast, the action named by its extra. */
    private void send(int action) {
        // The action and the extra key are the same resource, as in MainActivity's own broadcast.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(activity.getString(R.string.files))
                .putExtra(activity.getString(R.string.files), activity.getString(action)));
    }

    private static MediaAdapter.MediaHolder cell(DownloadedMediaFragment page, int position) {
        return (MediaAdapter.MediaHolder) row(page.recyclerView, position);
    }

    @Test
    public void listsTheFilesNewestFirstWithoutFolders() throws Exception {
        // Modification times of 1,000,000, 2,000,000 and 3,000,000 ms fix the expected order
        // new.png, middle.txt, old.mp4.
        write("old.mp4", 5_000_000, 1_000_000L);
        File picture = write("new.png", 0, 3_000_000L);
        // A real 4x4 PNG so the cell decodes a drawable; writing it changes the modification time,
        // which is then set again.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture.setLastModified(3_000_000L);
        write("middle.txt", 2048, 2_000_000L);
        // The subfolder must not be listed, so three items are expected, not four.
        new File(picture.getParentFile(), "folder").mkdir();
        DownloadedMediaFragment page = launch(MEDIA);
        await(() -> page.adapter != null);

        assertEquals(3, page.adapter.getItemCount());
        assertEquals("new.png", cell(page, 0).name.getText().toString());
        assertEquals(View.VISIBLE, cell(page, 0).picture.getVisibility());
        assertNotNull(cell(page, 0).picture.getDrawable());
        assertEquals("middle.txt", cell(page, 1).name.getText().toString());
        // The expected texts match whole units of 1024: 2048 bytes gives "2 KB", and 5,000,000 /
        // 1,048,576 ≈ 4.77 gives "4 MB".
        assertEquals("2 KB", cell(page, 1).size.getText().toString());
        assertEquals(View.GONE, cell(page, 1).picture.getVisibility());
        assertEquals("old.mp4", cell(page, 2).name.getText().toString());
        assertEquals("4 MB", cell(page, 2).size.getText().toString());
    }

    @Test
    public void emptyTextShowsUntilARefreshFindsNewFiles() throws Exception {
        DownloadedMediaFragment page = launch(MEDIA);
        await(() -> page.emptyView != null);
        assertEquals(activity.getString(R.string.only_empty_text), page.emptyView.getText().toString());
        // With no files, the page shows only the empty text and has built no list.
        assertNull(page.recyclerView);

        write("clip.3gp", 10, 1_000_000L);
        send(R.string.refresh_files);
        await(() -> page.recyclerView != null);

        assertEquals("clip.3gp", cell(page, 0).name.getText().toString());
        // Once the grid is shown, the empty text is detached from its parent.
        assertNull(page.emptyView.getParent());

        // The next refresh scans in the background, but the grid's list changes only when the grid is told.
        write("song.mp4", 10, 2_000_000L);
        send(R.string.refresh_files);
        ShadowLooper.idleMainLooper();
        Thread.sleep(600);
        assertEquals(1, page.adapter.getItemCount());
        // Newest first: song.mp4 at 2,000,000 ms comes before clip.3gp at 1,000,000 ms.
        await(() -> page.adapter.getItemCount() == 2);
        assertEquals("song.mp4", cell(page, 0).name.getText().toString());
    }

    @Test
    public void deniedAtStartAsksThenGrantingShowsTheGridAndNotifies() throws Exception {
        write("photo.jpg", 10, 1_000_000L);
        // Nothing is granted, so starting the page makes it request both media permissions.
        DownloadedMediaFragment page = launch();
        assertArrayEquals(MEDIA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Records each noti_obserb broadcast with the extra under that same key.
        List<String> notices = catchBroadcasts(activity.getString(R.string.noti_obserb));
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        // -1 is PERMISSION_DENIED; a denial leaves no grid and sends no notice.
        activity.onRequestPermissionsResult(1, MEDIA, new int[]{-1, -1});
        ShadowLooper.idleMainLooper();
        assertNull(page.recyclerView);
        assertEquals(0, notices.size());
        // A refresh while the request is still pending lists what can be read.
        send(R.string.refresh_files);
        await(() -> page.adapter != null);
        // Kept so the wait below can see the grant replace it with a new adapter.
        MediaAdapter pending = page.adapter;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        // 0 is PERMISSION_GRANTED; the grant is first recorded in the shadow so the page's own
        // check agrees with the result.
        activity.onRequestPermissionsResult(1, MEDIA, new int[]{0, 0});
        await(() -> page.adapter != pending);

        assertNull(page.emptyView);
        assertEquals("photo.jpg", cell(page, 0).name.getText().toString());
        // A single notice with "true" under its own key.
        assertEquals(Arrays.asList(activity.getString(R.string.noti_obserb) + " true"), notices);

        // Once the screen is gone, its page answers no more broadcasts.
        app.destroy();
        send(R.string.remove_permission_framgent);
        ShadowLooper.idleMainLooper();
        // Still one: the destroyed page's receiver no longer answers.
        assertEquals(1, notices.size());
    }

    @Test
    public void beforeApi33ThePermissionHelperAsksForStorageOrLoads() throws Exception {
        // Makes the page act as on API 30, where it goes through PermissionHelper.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        write("photo.jpg", 10, 1_000_000L);
        DownloadedMediaFragment denied = launch();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        DownloadedMediaFragment granted = launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        await(() -> granted.adapter != null);
        // The second activity made no request, since the permission was already granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, granted.adapter.getItemCount());
        // The first, denied page never built an adapter.
        assertNull(denied.adapter);
    }
}
