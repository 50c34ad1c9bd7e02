/*
 * Feeds a ViewPager the fragments from a caller-owned list and gives the tabs fixed titles. The
 * first three positions read "unit", "phone contacts" and "manual input", and any other position
 * falls back to the first.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class VoipViewPagerAdapter  extends FragmentPagerAdapter {

    private final List fragments;

    public VoipViewPagerAdapter(FragmentManager fm, List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is not copied, and each element is cast to Fragment.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return "单位";
            case 1:
                return "手机通讯录";
            case 2:
                return "手动输入";
            default:
                return "单位";
        }
    }

}
