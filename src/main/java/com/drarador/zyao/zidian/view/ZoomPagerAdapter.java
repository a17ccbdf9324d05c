package com.drarador.zyao.zidian.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.drarador.zyao.zidian.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One ZoomImageView page per image URL. The pages are built with the context given here, which
 * must be the hosting activity so that the long-press menu of ZoomImageView finds its host.
 */
public class ZoomPagerAdapter extends PagerAdapter {

    private final Context context;

    public ZoomPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The URLs shown, App's original image URLs. Read on every call, so the pages follow App's
     * list.
     */
    protected List<String> getImageUrls() {
        return App.getInstance().getOriginalImageUrls();
    }

    @Override
    public int getCount() {
        return getImageUrls().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView imageView = new ZoomImageView(context);
        ImageLoader.getInstance().displayImage(getImageUrls().get(position), imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
