// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (maps are not rebuilt: a plain support Fragment).
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
    public SupportMapFragment() {
    }
}
