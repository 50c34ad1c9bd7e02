/*
 * Hosts the home page fragment and sets up the custom action bar, whose title comes from
 * StytleConfig and whose back action closes the activity. Activity results are passed on to that
 * fragment.
 */
package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.view.CustomActionBar;

public class MainActivity extends CustomActionBarActivity {
	private CustomActionBar actionBar4;

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	private MainFragment mainFragment;

	private void setupActionBar() {
		actionBar4 = getCustomActionBar();
		actionBar4.setTextTitle(StytleConfig.titleText);
		actionBar4.setBackListener(new CustomActionBar.OnLeftActionBtnListener() {

			@Override
			public void onClickLeft() {
				finish();
			}
		});

	}

	/**
	 * The back icon stays in the layout either way. INVISIBLE keeps its space when StytleConfig
	 * hides it.
	 */
	private void initView() {
		((ImageView)this.findViewById(R.id.iv_back)).setVisibility(StytleConfig.showBackButton?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mainFragment is only set in onCreate on a fresh launch, so after a restore it is null
		// and is found again by its container id.
		if (mainFragment == null) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment instanceof MainFragment) {
				mainFragment = (MainFragment) fragment;
			}
		}
		if (mainFragment != null) {
			mainFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_fragment_main);
		setupActionBar();
		initView();
		fragmentManager = getSupportFragmentManager();
		// On a restore the FragmentManager re-adds the fragment, so only a fresh launch creates
		// one. A restore instead pops the whole back stack to its root.
		if ( savedInstanceState == null ) {
			fragmentTransaction = fragmentManager.beginTransaction();
			mainFragment = new MainFragment();
			fragmentTransaction.replace(R.id.fragment_container,mainFragment);
			fragmentTransaction.commit();
		} else {
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

}
