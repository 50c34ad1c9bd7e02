/*
 * Hosts the step screen: a personal-stats fragment and a ranking fragment share one container, and
 * a toolbar with a frame toggle switches between them. Clicks are forwarded to StepPresenter,
 * which receives this activity as both Context and IStepView and calls back showSelfFrame or
 * showRankingFrame. Whenever a started activity returns a result, the ranking list reloads if it
 * is on screen.
 */
package com.bramero.vwechat.migushanpao.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.presenter.IStepPresenter;
import com.bramero.vwechat.migushanpao.presenter.impl.StepPresenter;
import com.bramero.vwechat.migushanpao.view.IStepView;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.CommonReq;

public class StepActivity extends BaseActivity implements IStepView, View.OnClickListener {

    private TextView help, leftBar;
    private View rightBar;
    private CheckedTextView frameManage;
    private StepSelfFragment selfFragment;
    private StepRankingFragment rankingFragment;
    private IStepPresenter presenter;


    /**
     * Sends the fixed code "12" through CommonReq's reqLogIntf after the start request is issued.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, StepActivity.class);
        context.startActivity(starter);
        CommonReq.getInstance(context).reqLogIntf("12");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.step_main_layout);
        initialize();
        initListener();

    }

    @Override
    public void showSelfFrame() {
        // Both fragments stay added and only their visibility flips, so each keeps its views and
        // state between switches.
        getFragmentManager().beginTransaction().show(selfFragment).hide(rankingFragment).commit();
    }

    @Override
    public void showRankingFrame() {
        getFragmentManager().beginTransaction().show(rankingFragment).hide(selfFragment).commit();
        // The ranking list is reloaded each time its frame is shown.
        rankingFragment.refresh();
    }

    private void initialize() {
        help = (TextView) findViewById(R.id.help);
        leftBar = (TextView) findViewById(R.id.toolbar_left);
        rightBar = findViewById(R.id.toolbar_right);
        frameManage = (CheckedTextView) findViewById(R.id.frame_manage);
        // After recreation the FragmentManager still holds the tagged fragments, so they are
        // looked up first; adding new ones unconditionally would stack duplicates in R.id.frame.
        selfFragment = (StepSelfFragment) getFragmentManager().findFragmentByTag("step_self");
        rankingFragment = (StepRankingFragment) getFragmentManager().findFragmentByTag("step_ranking");
        // If either tag is missing, both fragments are created and added together, so the pair
        // always exists as a matched set.
        if (selfFragment == null || rankingFragment == null) {
            selfFragment = new StepSelfFragment();
            rankingFragment = new StepRankingFragment();
            // Both are added to the same container and start out visible until the presenter picks
            // one to show.
            getFragmentManager().beginTransaction().add(R.id.frame, selfFragment, "step_self").add(R.id.frame, rankingFragment, "step_ranking").commit();
        }
        presenter = new StepPresenter(this, this);
    }

    private void initListener() {
        help.setOnClickListener(this);
        leftBar.setOnClickListener(this);
        rightBar.setOnClickListener(this);
        frameManage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.toolbar_right:
                presenter.openMore();
                break;
            case R.id.help:
                presenter.openHelp();
                break;
            case R.id.frame_manage:
                // The checked state is flipped by hand, and the new value tells the presenter
                // which frame to show.
                frameManage.setChecked(!frameManage.isChecked());
                presenter.frameChanged(frameManage.isChecked());
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // requestCode is not checked, so a result from any started activity triggers this. Any
            // exception from the visibility check or refresh is printed, not rethrown.
            if (rankingFragment.isVisible()) {
                rankingFragment.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
