/*
 * Screen that holds a personal step fragment and a ranking fragment in one container and switches
 * between them through StepPresenter. Toolbar taps either go to the presenter (help, more, switch
 * frame) or close the screen. The presenter calls back showRankingFrame or showSelfFrame to change
 * which fragment is shown. When the screen pauses, like data are uploaded and the temporary step
 * value is reset; when it resumes, the ranking is refreshed if it is showing.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.presenter.IStepPresenter;
import com.bramero.migushanpao.presenter.impl.StepPresenter;
import com.bramero.migushanpao.view.IStepView;

public class StepActivity extends Activity implements IStepView, View.OnClickListener{
    private StepRankingFragment rankingFragment;
    private StepSelfFragment selfFragment;

    private TextView leftBar;
    private LinearLayout rightBar;
    private CheckedTextView frameManage;
    private TextView help;
    private IStepPresenter presenter;

    public static void start(Context context){
        Intent intent = new Intent(context, StepActivity.class);
        // NEW_TASK lets this screen start from a context that is not an Activity, such as a
        // service or the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initListener(){
        help.setOnClickListener(this);
        leftBar.setOnClickListener(this);
        rightBar.setOnClickListener(this);
        frameManage.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, because every view here is looked up in that layout;
     * initListener relies on these fields being set.
     */
    private void initialize(){
        help = (TextView) findViewById(R.id.help);
        leftBar = (TextView) findViewById(R.id.toolbar_left);
        rightBar = (LinearLayout) findViewById(R.id.toolbar_right);

        frameManage= (CheckedTextView) findViewById(R.id.frame_manage);

        // After the activity is recreated, the fragment manager restores fragments by tag, so they
        // are reused here instead of adding a second pair.
        selfFragment = (StepSelfFragment) getFragmentManager().findFragmentByTag("self");
        rankingFragment = (StepRankingFragment) getFragmentManager().findFragmentByTag("ranking");

        // If either tag is missing, both fragments are created fresh and added; both stay visible
        // until a show method hides one.
        if (selfFragment == null || rankingFragment == null) {
            selfFragment = new StepSelfFragment();
            rankingFragment = new StepRankingFragment();

            getFragmentManager().beginTransaction().add(R.id.frame, selfFragment, "self").add(R.id.frame, rankingFragment, "ranking").commit();
        }

        presenter = new StepPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.help:
                presenter.openHelp();
                break;
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.toolbar_right:
                presenter.openMore();
                break;
            case R.id.frame_manage:
                // CheckedTextView does not toggle itself on click, so the state is flipped here
                // and the new value passed to the presenter.
                frameManage.setChecked(!frameManage.isChecked());
                presenter.frameChanged(frameManage.isChecked());
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_main_layout);
        new TitleBar().getTitleBarColor(this);
        initialize();
        initListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uploads like data each time the screen leaves the foreground.
        presenter.upLoadLikeDate();
        StepCounterModel.getInstance().setTempStepDefault();
    }

    @Override
    protected void onResume() {
        super.onResume();
		try {
			// Only a ranking fragment that is showing gets refreshed; a hidden one reports
			// isVisible as false.
			if (rankingFragment.isVisible()){
				rankingFragment.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void showRankingFrame() {
        // Show and hide only change visibility; both fragments stay added and keep their state.
        getFragmentManager().beginTransaction().show(rankingFragment).hide(selfFragment).commit();
    }

    @Override
    public void showSelfFrame() {
        getFragmentManager().beginTransaction().show(selfFragment).hide(rankingFragment).commit();
    }
}
