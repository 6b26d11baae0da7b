// Stand-in for Google Maps' SupportMapFragment: a fragment whose view is the stand-in map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map_ = new GoogleMap(inflater.getContext());
        return map_.view;
    }

    /** Null until the fragment's view exists. */
    public GoogleMap getMap() {
        return map_;
    }
}
