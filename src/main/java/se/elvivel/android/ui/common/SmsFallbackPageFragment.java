/*
 * Inflates whatever layout id its arguments carry under "view". Until onCreate reads the
 * arguments, it uses the first SMS fallback layout.
 */
package se.elvivel.android.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import se.elvivel.android.R;

public class SmsFallbackPageFragment extends Fragment {

    public int layoutId = R.layout.fragment_sms_fallback_1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; if the "view" key is missing, this yields 0.
        layoutId = getArguments().getInt("view");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

}
