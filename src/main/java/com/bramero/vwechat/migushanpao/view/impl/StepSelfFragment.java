/*
 * Shows the user's steps for one day as a count, a ring filled against the target, mileage and
 * calories, plus a week bar and a date with previous and next arrows. StepSelfPresenter fills
 * these views through the IStepSelfView setters and decides when each arrow is visible. It is
 * started in onStart and stopped in onStop, so it runs only while the fragment is visible. The
 * arrow clicks ask the presenter for the previous or next day.
 */
package com.bramero.vwechat.migushanpao.view.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.migushanpao.bean.StepDayInfo;
import com.bramero.vwechat.migushanpao.presenter.IStepSelfPresenter;
import com.bramero.vwechat.migushanpao.presenter.impl.StepSelfPresenter;
import com.bramero.vwechat.migushanpao.view.IStepSelfView;
import com.bramero.migushanpao.view.StepRingStatisticsBar;
import com.bramero.migushanpao.view.StepWeekBar;

import java.util.List;

public class StepSelfFragment extends Fragment implements IStepSelfView, View.OnClickListener {

    private TextView target, mileage, carol;
    private TextView stepCounts, previousDay, afterDay;
    private TextView date;
    private StepRingStatisticsBar progress;
    private IStepSelfPresenter presenter;
    private StepWeekBar selfWeek;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created in initialize, so it exists before onStart calls start on it.
        View view = inflater.inflate(R.layout.step_week_frame, container, false);
        initialize(view);
        initLisenter();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    private void initLisenter() {
        previousDay.setOnClickListener(this);
        afterDay.setOnClickListener(this);
    }

    @Override
    public void setTarge(int targe) {
        // getString throws when the fragment is not attached to an activity; the catch then uses a
        // fixed literal label.
        try {
            target.setText(String.format("%s%d", getString(R.string.target), targe));
        } catch (Exception e) {
            target.setText(String.format("%s%d", "目标", targe));
        }
        // Example: a target of 8000 becomes the ring's maximum and the week bar's goal, so a later
        // setStep of 4000 fills the ring halfway.
        progress.setMax(targe);
        selfWeek.setTarget(targe);

    }

    @Override
    public void setStep(int step) {
        stepCounts.setText(String.format("%d%s", step, getString(R.string.step)));
        progress.setProgress(step);
    }

    @Override
    public void setMileage(double mileage) {
        // Two decimals: 3.456 is shown as "3.46" followed by the KM string.
        this.mileage.setText(String.format("%.2f%s", mileage, getString(R.string.KM)));
    }

    @Override
    public void setCarol(double carol) {
        this.carol.setText(String.format("%.2f%s", carol, getString(R.string.Kcal)));
    }

    @Override
    public void setWeekData(List<StepDayInfo> weekData) {
        selfWeek.setDayInfos(weekData);
    }

    @Override
    public void setDate(String date) {
        this.date.setText(date);
    }

    @Override
    public void showPrevious() {
        previousDay.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePrevious() {
        // INVISIBLE keeps the arrow's space in the layout, so the date does not move when an arrow
        // is hidden. The same holds for hideAfter.
        previousDay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showAfter() {
        afterDay.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAfter() {
        afterDay.setVisibility(View.INVISIBLE);
    }

    private void initialize(View view) {
        stepCounts = (TextView) view.findViewById(R.id.step_counts);
        previousDay = (TextView) view.findViewById(R.id.previous_day);
        afterDay = (TextView) view.findViewById(R.id.after_day);
        progress = (StepRingStatisticsBar) view.findViewById(R.id.step_progress);
        target = (TextView) view.findViewById(R.id.step_target);
        mileage = (TextView) view.findViewById(R.id.step_mileage);
        carol = (TextView) view.findViewById(R.id.step_carol);
        date = (TextView) view.findViewById(R.id.step_date);
        selfWeek = (StepWeekBar) view.findViewById(R.id.self_week);
        presenter = new StepSelfPresenter(getActivity(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.previous_day:
                presenter.previousDay();
                break;
            case R.id.after_day:
                presenter.afterDay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the superclass's onStop, pairing with start in onStart.
        presenter.stop();
        super.onStop();
    }
}
