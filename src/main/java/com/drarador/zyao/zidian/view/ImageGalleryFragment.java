package com.drarador.zyao.zidian.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;

/**
 * Horizontal gallery of App's images (list index 3): a one-row GridView in a
 * HorizontalScrollView. A tap does what ImageListFragment's does.
 */
public class ImageGalleryFragment extends ImageListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // One column per image, and the grid as wide as all of them, so it forms a single row.
        GridView gridView = (GridView) view.findViewById(R.id.image_list);
        int count = App.getInstance().getImageList(getListIndex()).size();
        gridView.setNumColumns(count);
        gridView.getLayoutParams().width = count * gridView.getRequestedColumnWidth();
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_gallery;
    }

    @Override
    protected int getListIndex() {
        return 3;
    }
}
