/*
 * Lists the messages that MessageRepository returns for the "pack" argument in a vertical
 * RecyclerView, with ad placeholder rows mixed in, or shows a text message when there are none.
 * onCreate reads the argument and registers a local receiver for the "refresh" action, which stays
 * registered until onDestroy. onActivityCreated runs the first load, and each broadcast runs
 * reloadMessages. Both loads query the repository on an AsyncTask worker and build rows and a
 * fresh MessageAdapter on the main thread, so the view from onCreateView must exist by the time
 * they finish.
 */
package app.recovery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.megaminds.wamraapp.deleted.messages.recovery.R;

import java.util.ArrayList;
import java.util.List;

import adapters.MessageAdapter;
import data.MessageRepository;
import models.MessageItem;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MessageListFragment extends Fragment {
    public LinearLayout rootLayout, loadingView;
    public RecyclerView recyclerView;
    public String pack;
    public MessageAdapter adapter;
    public TextView emptyView;
    public Context context;
    public List<MessageItem> messages;

    /**
     * Logs the "refresh" extra and then reloads from the repository, whatever that extra holds.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onreceivelog", intent.getStringExtra("refresh"));
            reloadMessages();
        }
    };

    /**
     * The first load stores the result in the messages field from the worker thread, and
     * onPostExecute reads it back on the main thread.
     */
    private void loadMessages() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... params) {
                try {
                    Thread.sleep(200);
                    messages = new MessageRepository(context).getMessages(MessageListFragment.this.getArguments().getString("pack"));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (messages.size() > 0) {
                    rootLayout.addView(createRecyclerView());
                    List<MessageItem> rows = new ArrayList<>();
                    // an ad placeholder before every tenth message
                    for (int i = 0; i <= messages.size() - 1; i++) {
                        // Index 0 is excluded, so with 25 messages placeholders go before indices
                        // 10 and 20, giving 27 rows. Exactly 10 messages get no placeholder, and
                        // 11 messages get one.
                        if (i != 0 && i % 10 == 0) {
                            rows.add(new MessageItem("admob", "admob", "admob", 100));
                        }
                        rows.add(messages.get(i));
                    }
                    adapter = new MessageAdapter(context, rows, pack);
                    recyclerView.setAdapter(adapter);
                    // The loading view is removed only if something has set it; this class only
                    // declares it.
                    if (loadingView != null) {
                        rootLayout.removeView(loadingView);
                    }

                } else {
                    // With no messages, a new empty-message view is added each time this branch
                    // runs.
                    showEmptyView();
                }
            }
        }.execute();
    }

    public void showEmptyView() {
        emptyView = new TextView(context);
        emptyView.setText(context.getString(R.string.empty_message));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyView.setLayoutParams(params);
        emptyView.setGravity(Gravity.CENTER);
        params.setMargins(8, 8, 8, 8);
        rootLayout.addView(emptyView);
    }

    /**
     * Also stores the view in recyclerView, which reloadMessages checks to decide whether a list
     * already exists.
     */
    public RecyclerView createRecyclerView() {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    public MessageListFragment newInstance(String pack) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pack", pack);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unlike loadMessages, this path does not sleep, and it returns the list directly instead of
     * writing a shared field.
     */
    public void reloadMessages() {
        new AsyncTask<Void, Void, List<MessageItem>>() {
            @Override
            public List<MessageItem> doInBackground(Void... params) {
                return new MessageRepository(context).getMessages(MessageListFragment.this.getArguments().getString("pack"));
            }

            @Override
            public void onPostExecute(List<MessageItem> list) {
                super.onPostExecute(list);
                // An empty or null result leaves whatever is shown unchanged, so a list that
                // becomes empty keeps showing its old rows.
                if (list != null && list.size() > 0) {
                    if (recyclerView == null) {
                        rootLayout.addView(createRecyclerView());
                        rootLayout.removeView(emptyView);
                    }
                    List<MessageItem> rows = new ArrayList<>();
                    // an ad placeholder before every tenth message
                    for (int i = 0; i <= list.size() - 1; i++) {
                        if (i != 0 && i % 10 == 0) {
                            rows.add(new MessageItem("admob", "admob", "admob", 100));
                        }
                        rows.add(list.get(i));
                    }
                    // Every reload builds a new adapter rather than notifying the existing one;
                    // the adapter field still holds the one made by the first load.
                    recyclerView.setAdapter(new MessageAdapter(context,  rows, pack));
                }
            }
        }.execute();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        loadMessages();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getContext();
        // Requires arguments set through newInstance; without them getArguments() is null and
        // creation fails.
        pack = getArguments().getString("pack");
        // Registered against the fragment's whole life rather than its view, so a broadcast can
        // arrive while rootLayout is not attached.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver,new IntentFilter("refresh"));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
    }
}
