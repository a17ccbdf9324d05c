/*
 * Shows the home page by inflating its layout in onCreateView, without attaching it to the
 * container itself.
 */
package com.drarador.zyao.zidian.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarador.zyao.zidian.R;

public class FragmentHome extends Fragment {
    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public FragmentHome(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        return inflater.inflate(R.layout.fragment_home,container,false);
    }
}
