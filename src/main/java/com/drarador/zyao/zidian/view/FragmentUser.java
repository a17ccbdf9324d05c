/*
 * Shows the user page by inflating its layout in onCreateView.
 */
package com.drarador.zyao.zidian.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarador.zyao.zidian.R;

public class FragmentUser extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment framework add the view to the container, so it is not
        // added twice.
        return inflater.inflate(R.layout.fragment_user,container,false);
    }
}
