package com.drarador.zyao.zidian.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarador.zyao.zidian.App;

import java.util.List;

/**
 * Zoomable pager over App's images (list index 2), starting at the IMAGE_POSITION argument. The
 * pages get the activity as context, so their long-press menu reaches SimpleImageActivity.
 */
public class ImagePagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HackyViewPager pager = new HackyViewPager(getActivity());
        pager.setAdapter(new ZoomPagerAdapter(getActivity()) {
            @Override
            protected List<String> getImageUrls() {
                return App.getInstance().getImageList(2);
            }
        });
        pager.setCurrentItem(getArguments().getInt(ImageListFragment.IMAGE_POSITION, 0));
        return pager;
    }
}
