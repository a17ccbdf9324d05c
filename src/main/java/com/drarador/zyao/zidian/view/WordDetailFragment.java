package com.drarador.zyao.zidian.view;

/**
 * WordListFragment over App's list index 4 (the member center's download entry).
 */
public class WordDetailFragment extends WordListFragment {

    @Override
    protected int getListIndex() {
        return 4;
    }
}
