package com.drarador.zyao.zidian.view;

/**
 * WordListFragment over App's list index 5 (the member center's upload entry).
 */
public class WordSearchFragment extends WordListFragment {

    @Override
    protected int getListIndex() {
        return 5;
    }
}
