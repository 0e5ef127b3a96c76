/*
 * Supplies the three pages of a ViewPager as EventsListFragment instances. Each page gets its
 * position as a string identifier and the shared callback. The adapter also keeps a
 * position-to-fragment map of the pages the pager currently holds. instantiateItem adds entries
 * and destroyItem removes them, so getRegisteredFragment returns null for a page that is not
 * currently alive.
 */
package com.renvitro.android.fuelcosts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class EventsTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled by instantiateItem and emptied by destroyItem, so it holds only the fragments the
     * pager has live right now.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    EventsTabCallback eventsTabCallback = null;

    public EventsTabPagerAdapter(FragmentManager fm, EventsTabCallback eventsTabCallback) {
        super(fm);
        this.eventsTabCallback = eventsTabCallback;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 each get a fragment whose identifier is the position as text, e.g. "1"
        // for the middle tab. getCount keeps the pager from asking for any other position, which
        // would return null.
        switch (position) {
            case 0:
                return new EventsListFragment(String.valueOf(0), eventsTabCallback);
            case 1:
                return new EventsListFragment(String.valueOf(1), eventsTabCallback);
            case 2:
                return new EventsListFragment(String.valueOf(2), eventsTabCallback);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Stores whatever super returns, which may be a fragment the fragment manager restored
        // rather than a fresh one from getItem.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
