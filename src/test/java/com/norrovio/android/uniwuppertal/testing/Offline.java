package com.norrovio.android.uniwuppertal.testing;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Takes the device offline: until {@link #end()}, every HTTP(S) connection of this JVM goes to a
 * closed port, so the app's requests fail as without a network (NetworkError). Call end() in @After.
 */
public final class Offline {

    private static ProxySelector sSaved;

    private Offline() {
    }

    public static synchronized void begin() {
        if (sSaved == null) {
            sSaved = ProxySelector.getDefault();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    public static synchronized void end() {
        if (sSaved != null) {
            ProxySelector.setDefault(sSaved);
            sSaved = null;
        }
    }
}
