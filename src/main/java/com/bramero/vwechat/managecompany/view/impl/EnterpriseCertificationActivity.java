/*
 * Two-step certification screen. The two step views and the submit button send their clicks to an
 * EnterpriseCertificationPresenter, and activity results are passed on to it. Progress is held in
 * the views themselves: submitCertification and clearForm show the step1_done and step2_done
 * markers, and isIdCardUploaded and isLicenseUploaded read them back with isShown. UI changes are
 * posted through runOnUiThread, so the presenter can call them from worker threads.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.presenter.IEnterpriseCertificationPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.EnterpriseCertificationPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;
import com.bramero.vwechat.ui.BaseActivity;

public class EnterpriseCertificationActivity extends BaseActivity implements IEnterpriseCertificationView, View.OnClickListener{

    private IEnterpriseCertificationPresenter presenter;

    /**
     * Started with startActivity, so no result goes back to the caller.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EnterpriseCertificationActivity.class));
    }

    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void submitCertification() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing step1_done is what later makes isIdCardUploaded return true.
                findViewById(R.id.step1_done).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showToast2(final CharSequence msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast((String) msg);
            }
        });
    }

    @Override
    public boolean isLicenseUploaded() {
        // isShown is true only when this view and all its ancestors are visible and it is attached
        // to a window. The answer therefore also depends on the enclosing layout, not only on this
        // marker.
        return findViewById(R.id.step2_done).isShown();
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void disable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((Button)findViewById(R.id.submit)).setText(R.string.submitted);
            }
        });
    }

    @Override
    public boolean isIdCardUploaded() {
        // Reads the step1_done marker that submitCertification shows, with the same isShown rule
        // as isLicenseUploaded.
        return findViewById(R.id.step1_done).isShown();
    }

    @Override
    public void clearForm() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The visibility of step2_done is the stored state that isLicenseUploaded reads
                // back.
                findViewById(R.id.step2_done).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees the result first, and then the presenter gets it. presenter is set
        // only in onCreate, so this depends on onCreate having run.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.step2:
                presenter.goToNextStep();
                break;
            case R.id.step1:
                presenter.goToPreviousStep();
                break;
            case R.id.submit:
                presenter.submitStep();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_certification);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.enterprise_certification);
        View rightBtn = findViewById(R.id.ll_upadte_tv);
        // INVISIBLE hides the right top-bar button but keeps its space.
        rightBtn.setVisibility(View.INVISIBLE);

        View leftBtn = findViewById(R.id.a_topbar_left_btn);

        leftBtn.setOnClickListener(this);
        findViewById(R.id.step1).setOnClickListener(this);
        findViewById(R.id.step2).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        // Created after every listener is set. The done markers start in whatever visibility the
        // layout gives them until the presenter's calls change it.
        presenter = new EnterpriseCertificationPresenter(this, this);
    }
}
