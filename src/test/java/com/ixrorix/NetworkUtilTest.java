/*
 * Tests NetworkUtil.isNetworkOnline with mobile and Wi-Fi states set on Robolectric's shadow
 * ConnectivityManager: online when either is connected, offline when neither is or the context is
 * null.
 */
package com.ixrorix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrorix.network.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void set(int type, NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only CONNECTED maps to a connected detailed state; CONNECTING and DISCONNECTED both get
        // DISCONNECTED detail, while the coarse state stays as given.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
    }

    @Test
    public void onlineWhenMobileOrWifiIsConnected() {
        set(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        set(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertTrue(NetworkUtil.isNetworkOnline(context));

        set(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        set(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(NetworkUtil.isNetworkOnline(context));
    }

    @Test
    public void offlineWhenNeitherIsConnectedOrWithoutContext() {
        set(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        set(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
        // Wi-Fi still connecting counts as offline, so only a fully connected network is accepted.
        assertFalse(NetworkUtil.isNetworkOnline(context));
        // A null context must give false rather than throw.
        assertFalse(NetworkUtil.isNetworkOnline(null));
    }
}
