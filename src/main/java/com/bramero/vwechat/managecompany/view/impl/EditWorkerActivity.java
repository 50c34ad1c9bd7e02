/*
 * Worker-editing screen built on ManageWorkerActivity. initViews extends the base view setup: it
 * relabels the title and the save button, hides corp_contacts, and stops the phone field from
 * taking focus. createPresenter supplies an EditWorkerPresenter. onOtherClick sends the right
 * top-bar button to saving and the save button to deletion.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IEditWokerPresenter;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.EditWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IEditWorkerView;

public class EditWorkerActivity extends ManageWorkerActivity implements IEditWorkerView{

    public static void launch(Context context, BaseContactBean bean, int requestCode) {
        Intent intent = new Intent(context, EditWorkerActivity.class);
        intent.putExtra("worker", bean);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        // super.initViews runs first, so the changes below override whatever the base setup put on
        // these views.
        super.initViews();
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.edit_worker);
        ((TextView)findViewById(R.id.save)).setText(R.string.delete_worker);
        findViewById(R.id.corp_contacts).setVisibility(View.INVISIBLE);

        // With focus turned off, the phone number cannot be typed into on this screen.
        phoneInput.setFocusable(false);
    }

    @Override
    protected IManageWorkerPresenter createPresenter() {
        return new EditWorkerPresenter(this, this);
    }

    @Override
    protected void onOtherClick(int id) {
        // This cast expects the EditWorkerPresenter that createPresenter above returns.
        IEditWokerPresenter p = (IEditWokerPresenter) presenter;
        switch (id) {
            case R.id.ll_upadte_tv:
                p.saveWorker();
                break;
            case R.id.save:
                p.delete();
                break;
        }
    }
}
