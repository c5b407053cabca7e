// Stand-in for Google Maps (com.google.android.gms.maps), a renderer and Google service that cannot be had here. SKELETON.
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(new GoogleMap());
    }
}
