/*
 * Turns the image list into search results. It keeps the parent's adapter and layout but reads
 * list index 1, captions rows from App's message list, and shows the key word as a title when one
 * is set. setKeyWord and setSearchTag take effect only if called before the view is created,
 * because the title is filled in only in onCreateView.
 */
package com.drarador.zyao.zidian.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarador.zyao.zidian.App;
import com.drarador.zyao.zidian.R;
import com.drarador.zyao.zidian.controller.ViewPagerActivity;

import java.util.List;

/**
 * Search results: App's images (list index 1) captioned with App's messages, under the key word.
 * A tap opens ViewPagerActivity at that position with the search tag as its "type".
 */
public class WordListFragment extends ImageListFragment {

    private String keyWord;
    private int searchTag;

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setSearchTag(int searchTag) {
        this.searchTag = searchTag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (keyWord != null) {
            TextView title = (TextView) view.findViewById(R.id.image_list_title);
            title.setText(keyWord);
            title.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected int getListIndex() {
        return 1;
    }

    @Override
    protected String getCaption(int position) {
        List<String> messages = App.getInstance().getMessages();
        // The message list may be shorter than the image list. For example, with two messages,
        // position 3 gets null and its caption is hidden.
        return position < messages.size() ? messages.get(position) : null;
    }

    @Override
    protected void onImageClick(int position) {
        Intent intent = new Intent(getActivity(), ViewPagerActivity.class);
        intent.putExtra(IMAGE_POSITION, position);
        // searchTag is 0 unless setSearchTag was called first.
        intent.putExtra("type", searchTag);
        startActivity(intent);
    }
}
