/*
 * Keeps one fragment slot and one saved-state slot per position, in two lists that grow with nulls
 * as needed. instantiateItem reuses a live fragment or builds one with getItem and that position's
 * saved state. destroyItem saves the state and empties the slot. Both queue their adds and removes
 * in one transaction that finishUpdate commits. notifyAddHeadItem shifts both lists, and
 * getItemPosition reports each fragment's new index, which is how the pager keeps the same page in
 * view.
 */
package com.jalsatia.ui2.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A FragmentStatePagerAdapter that can also take pages in front of the first one: pages left are
 * removed with their state saved, and notifyAddHeadItem moves the live pages, the saved states and
 * the pager's current page back by the number of pages added.
 */
public abstract class AddPrevFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    /**
     * Indexed by position; a null slot means no state, so that page starts fresh.
     */
    private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * The page that currently has its menu and user-visible hint turned on.
     */
    private Fragment mCurrentPrimaryItem;

    public AddPrevFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * Call after count items were put before the first one of the data.
     */
    public void notifyAddHeadItem(int count) {
        // E.g. pages A, B, C at 0 to 2 with B current: after notifyAddHeadItem(2) the list is
        // null, null, A, B, C. getItemPosition(B) then gives 3 and the pager moves its current
        // page to 3, while a state saved for position 0 now belongs to position 2.
        for (int i = 0; i < count; i++) {
            mFragments.add(0, null);
            mSavedState.add(0, null);
        }
        notifyDataSetChanged();
    }

    /**
     * A page's position is where its fragment now is; the pager follows it with its current page.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = mFragments.indexOf(object);
        // Fragments not in the list get POSITION_NONE, so the pager destroys them.
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A slot still filled is reused, so getItem runs only for empty positions.
        if (position < mFragments.size() && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        if (position < mSavedState.size() && mSavedState.get(position) != null) {
            fragment.setInitialSavedState(mSavedState.get(position));
        }
        // Pads with nulls so that set can write at position.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // The new page starts hidden; setPrimaryItem turns on the page in view.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        // The add is only queued; the fragment joins the container on the next finishUpdate.
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        // A fragment that is not added has no state to save, so its slot is cleared and the page
        // starts fresh next time.
        mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        // Positions past the end of the list are skipped.
        if (position < mFragments.size()) {
            mFragments.set(position, null);
        }
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Runs the queued adds and removes at once, even after the state is saved, and clears
            // the field so the next batch starts a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public Parcelable saveState() {
        // Stays null when no page is added; only live fragments go in, under f plus their index,
        // and the saved states of destroyed pages do not.
        Bundle state = null;
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                mFragmentManager.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    /**
     * The pages are loaded again from the opened one, so the pages that the system restored are
     * removed, not kept at their old positions.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // The removals join the pending transaction and take effect on the next finishUpdate;
            // the lists stay empty, so instantiateItem rebuilds each page.
            for (String key : bundle.keySet()) {
                Fragment f = mFragmentManager.getFragment(bundle, key);
                if (f != null) {
                    mCurTransaction.remove(f);
                }
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is the view of its fragment.
        return ((Fragment) object).getView() == view;
    }
}
