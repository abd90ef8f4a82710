/*
 * Map fragment that inherits all its behavior from SupportMapFragment unchanged.
 */
package com.weltavia.linker.fragment;

import com.google.android.gms.maps.SupportMapFragment;

public class TextFragement extends SupportMapFragment {
}
