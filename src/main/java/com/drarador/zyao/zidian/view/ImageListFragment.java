/*
 * Shows a scrollable list of images from one of App's image lists and reacts to taps on them.
 * onCreateView inflates the layout from getLayoutId, finds the AbsListView with id image_list and
 * gives it an adapter that asks getImageUrls for the list on every count, item and row call. Each
 * row loads its image through the ImageLoader singleton and shows the getCaption text, hiding the
 * caption view when that is null. A tap is routed to onImageClick, which subclasses override along
 * with the other protected hooks.
 */
package com.drarador.zyao.zidian.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.controller.SimpleImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * List of App's images (list index 0), loaded with Universal Image Loader. A tap opens
 * SimpleImageActivity's image pager (FRAGMENT_INDEX 2) at that position. Subclasses change the
 * list index, layout, captions and tap.
 */
public class ImageListFragment extends Fragment {

    /**
     * Intent extra keys shared with the screens this fragment and its subclasses start;
     * WordListFragment reuses IMAGE_POSITION, and ImagePagerFragment reads it back from its
     * arguments.
     */
    static final String FRAGMENT_INDEX = "com.nostra13.example.universalimageloader.FRAGMENT_INDEX";
    static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        AbsListView listView = (AbsListView) view.findViewById(R.id.image_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return getImageUrls().size();
            }

            @Override
            public Object getItem(int position) {
                return getImageUrls().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row still holds the image and caption of an earlier position, so
                // every field below is set again on each bind.
                View item = convertView != null ? convertView
                        : inflater.inflate(R.layout.item_image_list, parent, false);
                ImageLoader.getInstance().displayImage(getImageUrls().get(position),
                        (ImageView) item.findViewById(R.id.image_item_image));
                String caption = getCaption(position);
                TextView captionView = (TextView) item.findViewById(R.id.image_item_text);
                captionView.setText(caption);
                // Set on every bind: without it a recycled row would keep the visibility left by
                // the position it showed before.
                captionView.setVisibility(caption == null ? View.GONE : View.VISIBLE);
                return item;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                onImageClick(position);
            }
        });
        return view;
    }

    /**
     * The layout: any AbsListView with id image_list.
     */
    protected int getLayoutId() {
        return R.layout.fragment_image_list;
    }

    /**
     * The index passed to App.getImageList.
     */
    protected int getListIndex() {
        return 0;
    }

    /**
     * The text under the image at position, or null for none.
     */
    protected String getCaption(int position) {
        return null;
    }

    protected void onImageClick(int position) {
        Intent intent = new Intent(getActivity(), SimpleImageActivity.class);
        intent.putExtra(FRAGMENT_INDEX, 2);
        intent.putExtra(IMAGE_POSITION, position);
        startActivity(intent);
    }

    /**
     * Not cached: each adapter call asks App again, so getCount and getView agree only while App
     * keeps returning the same list.
     */
    private List<String> getImageUrls() {
        return App.getInstance().getImageList(getListIndex());
    }
}
