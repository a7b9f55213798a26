/*
 * Serves a pager one HeadNewsPage fragment per news entry; every page receives the same full list
 * plus its own index, and the page count tracks the list's current size.
 */
package com.jalridex.pts.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalridex.pts.Model.HeadNews;
import com.jalridex.pts.Page.HeadNewsPage;

import java.util.ArrayList;

public class HeadNewsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Not copied; the adapter reads the caller's list directly.
     */
    private ArrayList<HeadNews> newsList;

    public HeadNewsPagerAdapter(FragmentManager fm, ArrayList<HeadNews> newsList) {
        super(fm);
        this.newsList = newsList;
    }
    @Override
    public Fragment getItem(int position) {
        return HeadNewsPage.newInstance(newsList, position);
    }
    @Override
    public int getCount() {
        return newsList.size();
    }
}
