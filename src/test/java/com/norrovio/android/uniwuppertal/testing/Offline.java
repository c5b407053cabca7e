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
 * Takes the test JVM off the network: every HTTP(S) connection (the app's requests, Picasso) is
 * sent through a proxy nobody listens on and fails as without a network (NetworkError). Call
 * {@link #end()} in @After.
 */
public final class Offline {

    private static final ProxySelector NOWHERE = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    private static ProxySelector sOnline;

    private Offline() {
    }

    public static synchronized void begin() {
        if (sOnline == null) {
            sOnline = ProxySelector.getDefault();
            ProxySelector.setDefault(NOWHERE);
        }
    }

    public static synchronized void end() {
        if (sOnline != null) {
            ProxySelector.setDefault(sOnline);
            sOnline = null;
        }
    }
}
