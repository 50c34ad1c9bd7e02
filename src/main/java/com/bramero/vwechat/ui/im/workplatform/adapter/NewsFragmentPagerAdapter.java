/*
 * Feeds a ViewPager from a replaceable list of fragments. setFragments removes the old fragments
 * from the manager at once, swaps the list and notifies the pager. getItemPosition then marks
 * every page as gone, so each page is rebuilt from getItem.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    
    public NewsFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        if (!this.fragments.isEmpty()) {
            // The old fragments are removed synchronously, so the superclass cannot find and
            // reattach them and asks getItem for the new ones.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commitNowAllowingStateLoss();
        }
        this.fragments.clear();
        // The list was just cleared, so this passes whenever the new list is non-empty.
        if (!this.fragments.containsAll(fragments)) {
            if (fragments.size() > 0) {
                this.fragments.addAll(fragments);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
    	super.destroyItem(container, position, object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	// A position past the end wraps around, e.g. position 4 with 3 fragments becomes 1.
    	if (fragments.size() <= position) {
    		position = position % fragments.size();
    	}
        return super.instantiateItem(container, position);
    }
}
