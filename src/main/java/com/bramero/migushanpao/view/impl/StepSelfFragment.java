/*
 * Shows one day's steps, target, distance, calories and date, with a week bar chart, and lets the
 * user move between days. initialize finds the views and creates the presenter, then initLisenter
 * connects the previous and next buttons to presenter calls. onStart and onStop start and stop the
 * presenter. The setters format values into the text views and feed the ring bar and week bar. The
 * show and hide methods switch the day buttons between VISIBLE and INVISIBLE.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepDayInfo;
import com.bramero.migushanpao.presenter.IStepSelfPresenter;
import com.bramero.migushanpao.presenter.impl.StepSelfPresenter;
import com.bramero.migushanpao.view.IStepSelfView;
import com.bramero.migushanpao.view.StepRingStatisticsBar;
import com.bramero.migushanpao.view.StepWeekBar;

import java.util.List;

public class StepSelfFragment extends Fragment implements IStepSelfView,View.OnClickListener{
    private TextView stepCounts,target,mileage,carol,date;
    private TextView previousDay,afterDay;
    private StepRingStatisticsBar progress;
    private IStepSelfPresenter presenter;
    private StepWeekBar selfWeek;

    /**
     * Must run after initialize, since the buttons are null until then.
     */
    private void initLisenter() {
        previousDay.setOnClickListener(this);
        afterDay.setOnClickListener(this);
    }

    private void initialize(View frame) {
        stepCounts = (TextView) frame.findViewById(R.id.step_counts);
        previousDay = (TextView) frame.findViewById(R.id.previous_day);
        afterDay = (TextView) frame.findViewById(R.id.after_day);
        progress = (StepRingStatisticsBar) frame.findViewById(R.id.step_progress);
        target = (TextView) frame.findViewById(R.id.step_target);
        mileage = (TextView) frame.findViewById(R.id.step_mileage);
        carol = (TextView) frame.findViewById(R.id.step_carol);
        date = (TextView) frame.findViewById(R.id.step_date);
        selfWeek = (StepWeekBar) frame.findViewById(R.id.self_week);

        // Created last, once every view it may update has been found.
        presenter = new StepSelfPresenter(getActivity(),this);
    }

    @Override
    public void hideAfter() {
        // INVISIBLE keeps the button's space, so the date row keeps its place.
        afterDay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hidePrevious() {
        previousDay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.previous_day) {
            presenter.previousDay();
        } else if (id == R.id.after_day) {
            presenter.afterDay();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.step_week_frame,container,false);
        initialize(view);
        initLisenter();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the presenter and views already exist.
        presenter.start();
    }

    @Override
    public void onStop() {
        // Stops the presenter before the framework's stop handling.
        presenter.stop();
        super.onStop();
    }

    @Override
    public void setCarol(double carol) {
        // For example, 123.456 becomes "123.46Kcal", using the device locale's decimal separator.
        this.carol.setText(String.format("%.2f%s", carol,"Kcal"));
    }

    @Override
    public void setDate(String date) {
        this.date.setText(date);
    }

    @Override
    public void setMileage(double mileage) {
        // For example, 3.5 becomes "3.50KM".
        this.mileage.setText(String.format("%.2f%s",mileage,"KM"));
    }

    @Override
    public void setStep(int step) {
        // For example, 8000 shows as "8000步", and the same value fills the ring.
        stepCounts.setText(String.format("%d%s",step,"步"));
        progress.setProgress(step);
    }

    @Override
    public void setTarge(int targe) {
        try {
            // For example, a target of 10000 shows as "目标10000".
            this.target.setText(String.format("%s%d","目标",targe));
        }catch (Exception e){
            this.target.setText(String.format("%s%d","目标",targe));
        }
        // The target is the ring's maximum and the week bar's reference, so 8000 steps against
        // 10000 draws 80 percent.
        progress.setMax(targe);
        selfWeek.setTarget(targe);
    }

    @Override
    public void setWeekData(List<StepDayInfo> dayInfos) {
        selfWeek.setDayInfos(dayInfos);
    }

    @Override
    public void showAfter() {
        afterDay.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPrevious() {
        previousDay.setVisibility(View.VISIBLE);
    }
}
