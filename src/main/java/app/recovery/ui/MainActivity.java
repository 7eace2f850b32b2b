/*
 * Puts a RecoveryTabsFragment for the fixed package PACK into the activity's content view and
 * turns any granted permission result into a local broadcast that the media page listens for.
 */
package app.recovery.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.megaminds.wamraapp.deleted.messages.recovery.R;

/**
 * The launcher: shows the two tabs for one messenger package.
 */
public class MainActivity extends AppCompatActivity {
    public static final String PACK = "com.whatsapp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new RecoveryTabsFragment().newInstance(PACK)).commit();
        }
    }

    /**
     * Once a storage permission is granted, the media page is told to rebuild its grid.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One granted entry is enough and the loop then stops, whatever the request code; with
        // results {-1, 0} one broadcast is sent, and with all denied none is.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                // The action and the extra key are the same string resource; the extra's value
                // names what the receiver should do.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.files))
                        .putExtra(getString(R.string.files), getString(R.string.remove_permission_framgent)));
                return;
            }
        }
    }
}
