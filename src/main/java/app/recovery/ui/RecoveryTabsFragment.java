/*
 * Hosts a two-page ViewPager with Chats and Images tabs: page 0 is a MessageListFragment and page
 * 1 a DownloadedMediaFragment, each given this fragment's "pack" argument. The layout is inflated
 * in onCreateView and wired up in onActivityCreated, which relies on rootView already being set.
 * Choosing a tab moves the pager and sends two local broadcasts, and swiping the pager moves the
 * tab selection back through TabLayoutOnPageChangeListener.
 */
package app.recovery.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.megaminds.wamraapp.deleted.messages.recovery.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RecoveryTabsFragment extends Fragment {
    public Context context;
    public DownloadedMediaFragment downloadedFragment;
    public MessageListFragment messagesFragment;
    private View rootView;
    public ViewPager pager;
    public String pack;


    public RecoveryTabsFragment newInstance(String pack) {
        RecoveryTabsFragment fragment = new RecoveryTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pack", pack);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void sendUpdateBroadcast() {
        // Sends the "update" action with the integer 2 under the key "update".
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update").putExtra("update", 2));
    }


    public void sendCleanBroadcast() {
        // The Handler binds to the calling thread's looper, here the main thread from the tab
        // listener, and sends "cleansaver" after 500 ms, so it arrives after the update broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("cleansaver"));
            }
        }, 500);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.pager = this.rootView.findViewById(R.id.pager);
        TabLayout tabLayout = this.rootView.findViewById(R.id.tab);
        TabLayout.Tab chatsTab = tabLayout.newTab();
        chatsTab.setText("Chats");
        TabLayout.Tab imagesTab = tabLayout.newTab();
        imagesTab.setText("Images");
        tabLayout.addTab(chatsTab);
        tabLayout.addTab(imagesTab);
        // Unselected tabs use the dinwhite color and the selected tab uses black; an indicator
        // height of 0 hides the underline.
        tabLayout.setTabTextColors(getResources().getColor(R.color.dinwhite), getResources().getColor(R.color.black));
        tabLayout.setSelectedTabIndicatorHeight(0);
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        try {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        sendCleanBroadcast();
                        sendUpdateBroadcast();
                        // Both broadcasts go out before the page changes, and the clean one goes
                        // out half a second later.
                        pager.setCurrentItem(tab.getPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * FragmentPagerAdapter calls getItem only when the child manager has no fragment for that
     * position yet, so these fields point to the most recently created page fragments.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the Chats page, and any other position gives the media grid.
            if (position == 0) {
                messagesFragment = new MessageListFragment().newInstance(pack);
                return messagesFragment;
            }
            downloadedFragment = new DownloadedMediaFragment().newInstance(pack);
            return downloadedFragment;
        }

        @Override
        public int getCount() {
            // Must match the two tabs added in onActivityCreated, or the tabs and pages fall out
            // of step.
            return 2;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // pack must be read here, before the pager asks for pages, because getItem passes it to
        // each child.
        context = getActivity();
        pack = getArguments().getString("pack");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.wa_fragment, viewGroup, false);
        return rootView;
    }
}
