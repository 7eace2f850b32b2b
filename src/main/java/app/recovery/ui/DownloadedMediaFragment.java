/*
 * Shows the files in a fixed downloads subfolder as a two-column grid of MediaItem entries, with
 * the whole view built in code inside one LinearLayout. onActivityCreated registers a local
 * broadcast receiver and, once storage or media permission is in place, starts MediaLoadTask. The
 * task scans and sorts the folder on a worker thread, then on the main thread shows a grid or an
 * empty message, or refreshes the existing adapter. loadFiles(true) rebuilds the display behind a
 * progress bar, while loadFiles(false) refreshes it in place. The fields activity, rootLayout,
 * files, adapter and recyclerView are shared by these steps, so onCreate and onCreateView must run
 * before any load.
 */
package app.recovery.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.megaminds.wamraapp.deleted.messages.recovery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapters.MediaAdapter;
import helpers.PermissionHelper;
import models.MediaItem;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DownloadedMediaFragment extends Fragment {
    RecyclerView recyclerView;
    List<MediaItem> files;
    MediaAdapter adapter;
    /**
     * Each scan appends one false per media file it finds, on the worker thread, so the list grows
     * with every load rather than being reset.
     */
    ArrayList<Boolean> selections = new ArrayList<>();
    /**
     * Holds the number of entries from the last scan with directories included, so it can be
     * larger than the number of grid items; it is written on the worker thread.
     */
    int fileCount;
    PermissionHelper permissions;
    LinearLayout rootLayout;
    ProgressBar progressBar;
    Activity activity;
    TextView emptyView;

    /**
     * Listens on the action named by R.string.files and reads an extra under that same key. The
     * refresh value updates the grid in place, and the remove-permission value rebuilds it and
     * notifies observers.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra(context.getString(R.string.files)).equals(context.getString(R.string.refresh_files))){
                loadFiles(false);
            }
            else if(intent.getStringExtra(context.getString(R.string.files)).equals(context.getString(R.string.remove_permission_framgent))){
                reloadAndNotify();
            }
        }
    };

    /**
     * Each call starts a new task, so two quick calls can run two scans whose results land one
     * after the other on the main thread.
     */
    public void loadFiles(boolean reload) {
        new MediaLoadTask(reload).execute();
    }
    /**
     * Sends the flag as the text "true" or "false", under a key that is the same string as the
     * action.
     */
    private void broadcastUpdate(boolean b){
        Intent intent = new Intent(activity.getString(R.string.noti_obserb));
        intent.putExtra(activity.getString(R.string.noti_obserb),String.valueOf(b));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Builds the message shown when a full reload finds no files and keeps it in emptyView so a
     * later load can remove it.
     */
    public TextView createEmptyView() {
        emptyView = new TextView(activity);
        emptyView.setText(activity.getString(R.string.only_empty_text));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyView.setLayoutParams(params);
        emptyView.setGravity(Gravity.CENTER);
        params.setMargins(8,8,8,8);
        return emptyView;
    }

    /**
     * Returns an empty array rather than failing when the folder does not exist or listing throws.
     */
    public File[] listFiles() {
        File directory;
        // Above Android Q the folder sits under the public Downloads directory; on Q and below it
        // sits at the root of external storage.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/Wamra Downloaded Media");
        }
        else{
            directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Wamra Downloaded Media");

        }
        if (!directory.exists()) {
            return new File[0];
        }
        File[] listFiles;
        try {
            listFiles = directory.listFiles();
        } catch (Exception e){
            listFiles = new File[0];
        }
        return listFiles;
    }

    public ProgressBar createProgressBar() {
        progressBar = new ProgressBar(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(params);
        params.gravity = Gravity.CENTER;
        return progressBar;
    }

    public RecyclerView createRecyclerView() {
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        return recyclerView;
    }

    /**
     * This is an instance method, so callers first create a throwaway instance, as in new
     * DownloadedMediaFragment().newInstance(pack).
     */
    public DownloadedMediaFragment newInstance(String pack) {
        DownloadedMediaFragment fragment = new DownloadedMediaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pack", pack);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Rebuilds the grid behind a progress bar and then broadcasts true on the R.string.noti_obserb
     * action.
     */
    public void reloadAndNotify() {
        loadFiles(true);
        broadcastUpdate(true);
    }

    /**
     * Runs one folder scan. reload decides whether a progress bar is shown first and whether the
     * existing grid is torn down or only refreshed.
     */
    class MediaLoadTask extends AsyncTask<Void, Void, Void> {
        boolean reload;
        List<MediaItem> found = new ArrayList<>();

        MediaLoadTask(boolean reload) {
            this.reload = reload;
        }



        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only a full reload shows a progress bar; a refresh keeps the current grid visible
            // while it scans.
            if(reload) {
                rootLayout.addView(createProgressBar());
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The scan fills a list of its own. The grid's list is changed only on the main thread.
            try {
                List<File> fileList = Arrays.asList(listFiles());
                // newest files first
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Comparing the sign of the long difference avoids casting a large
                        // timestamp gap to int. A file modified later gets a larger lastModified,
                        // so f2 minus f1 is positive when f2 is newer, and f2 sorts first.
                        long diff = f2.lastModified() - f1.lastModified();
                        if (diff > 0) return 1;
                        else if (diff == 0) return 0;
                        else return -1;
                    }
                });
                fileCount = fileList.size();
                for (int i = 0; i < fileList.size(); i++) {
                    String mediaType;
                    boolean isDirectory = fileList.get(i).isDirectory();
                    // Subfolders are skipped, so only plain files become MediaItem entries; the
                    // isDirectory flag passed on is therefore always false.
                    if (!isDirectory) {
                        String name = fileList.get(i).getName();
                        // Only the lower-case extensions listed here count as image or video, so a
                        // name such as PHOTO.JPG is typed as unknown.
                        if (fileList.get(i).getName().endsWith(".jpg") || fileList.get(i).getName().endsWith(".jpeg") || fileList.get(i).getName().endsWith(".png")) {
                            mediaType = "image";
                        } else if (fileList.get(i).getName().endsWith(".mp4") || fileList.get(i).getName().endsWith(".3gp")) {
                            mediaType = "video";
                        } else {
                            mediaType = "unknown";
                        }

                        // Integer division truncates at each step. For example, 3,500,000 bytes
                        // give 3417 KB, which is over 1024, so the label is 3 MB; 1,048,576 bytes
                        // give exactly 1024 KB and stay as 1024 KB; files under 1024 bytes show 0
                        // KB.
                        long sizeKb = fileList.get(i).length() / 1024;
                        String size;
                        if (sizeKb > 1024) {
                            size = sizeKb / 1024 + " MB";
                        } else {
                            size = sizeKb + " KB";
                        }

                        found.add(new MediaItem(name , mediaType, size, fileList.get(i), isDirectory));
                    }
                }
                for (int i = 0; i < found.size(); i++) {
                    selections.add(false);
                }
            } catch (Exception e) {
            }
            return null;


        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A full reload, or a refresh before any load, takes the scanned list and drops the grid
            // or empty message shown before. A later refresh copies it into the list the existing
            // adapter was built with, so notifyDataSetChanged sees the new entries.
            if (reload || files == null) {
                files = found;
                rootLayout.removeView(recyclerView);
                rootLayout.removeView(emptyView);
                recyclerView = null;
            } else {
                files.clear();
                files.addAll(found);
            }
            // A refresh always ends with a grid: if the adapter's list was swapped above,
            // recyclerView is null here and a new grid and adapter are built, even when found is
            // empty. Only a full reload can show the empty message.
            if (!reload) {
                if (recyclerView != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    rootLayout.addView(createRecyclerView());
                    adapter = new MediaAdapter(activity, files);
                    recyclerView.setAdapter(adapter);
                    rootLayout.removeView(emptyView);
                }
            } else if (files == null || files.size() <= 0) {
                rootLayout.removeView(progressBar);
                rootLayout.addView(createEmptyView());
            } else {
                rootLayout.addView(createRecyclerView());
                adapter = new MediaAdapter(activity, files);
                recyclerView.setAdapter(adapter);
                rootLayout.removeView(progressBar);
            }

            Log.d("fflog","below post");
            rootLayout.removeView(createProgressBar());
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The helper is created on every activity creation and is used only on Android M to S.
        permissions = new PermissionHelper(activity);
        try {
            LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver,
                    new IntentFilter(activity.getString(R.string.files)));
            // On Android 13 and later, a permission request is made only when both image and video
            // access are denied; if either one is granted, the code falls through to the full load
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 1);
                    return;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android M to S the helper decides; when permission is missing, the request is
                // made and nothing loads here.
                if (this.permissions.hasPermission()) {
                    loadFiles(true);
                    return;
                }
                this.permissions.requestPermission();
                return;
            }
            // Reached below Android M, or on Android 13 and later when media access is already
            // granted.
            loadFiles(true);
        } catch (Exception e) {
            // Any exception from registration or the permission checks is shown to the user as a
            // short toast of its text.
            Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Cached here because every view builder and the receiver calls use this activity as
            // their context.
            activity = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The grid, progress bar and empty message are all added to and removed from this one
        // layout.
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setGravity(Gravity.CENTER);
        return rootLayout;
    }

    /** The receiver goes with the view; onActivityCreated registers it again for a new one. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
    }
}
