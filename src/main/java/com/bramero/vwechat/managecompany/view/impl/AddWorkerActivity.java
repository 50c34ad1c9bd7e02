/*
 * Worker-creation screen built on ManageWorkerActivity. createPresenter supplies an
 * AddWorkerPresenter, and onOtherClick maps the extra clicks the base class passes down to a
 * gender choice or to a save.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IAddWorkerPresenter;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.AddWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IAddWorkerView;

public class AddWorkerActivity extends ManageWorkerActivity implements IAddWorkerView{

    /**
     * context must be an Activity, because it is cast in order to start this screen for a result.
     * The bean travels under the "worker" extra.
     */
    public static void launch(Context context, BaseContactBean bean, int requestCode) {
        Intent intent = new Intent(context, AddWorkerActivity.class);
        intent.putExtra("worker", bean);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected IManageWorkerPresenter createPresenter() {
        return new AddWorkerPresenter(this, this);
    }

    @Override
    protected void onOtherClick(int id) {
        // createPresenter here returns an AddWorkerPresenter, and this cast expects that object.
        IAddWorkerPresenter p = (IAddWorkerPresenter) presenter;
        switch (id) {
            case R.id.ll_upadte_tv:
                // ll_upadte_tv selects gender 0, save selects gender 1, and corp_contacts asks the
                // presenter to save the worker.
                p.setGender((byte) 0);
                break;
            case R.id.save:
                p.setGender((byte) 1);
                break;
            case R.id.corp_contacts:
                p.saveWorker();
                break;
        }
    }

    @Override
    public void submitWorker() {
        // Only sets RESULT_OK; the screen stays open, and the caller sees this result once the
        // activity finishes.
        setResult(RESULT_OK);
    }
}
