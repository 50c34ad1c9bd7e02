/*
 * A screen where the user picks a document image, previews it, ticks an agreement checkbox and
 * uploads it. Each button click is handed to the presenter, and the presenter calls back into this
 * activity to show the image, toasts and a loading dialog. Those callbacks go through
 * runOnUiThread, so they can be called from any thread. Results from activities opened for a
 * result are also passed on to the presenter.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.presenter.ISubmitDocumentsPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.SubmitDocumentsPresenter;
import com.bramero.vwechat.managecompany.view.ISubmitDocumentsView;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;

/**
 * Description 上传资料Activity
 */
public class SubmitDocumentsActivity extends BaseActivity implements ISubmitDocumentsView, View.OnClickListener {
    
    private ISubmitDocumentsPresenter presenter;
    private CheckBox agreeConvention;
    private ImageView letterImage;
    
    /**
     * Opens the screen for a result and passes the documents string as the "documents" extra. The
     * caller gets the outcome in its own onActivityResult under requestCode.
     */
    public static void start(Activity activity, String documents, int requestCode) {
        Intent intent = new Intent(activity, SubmitDocumentsActivity.class);
        intent.putExtra("documents", documents);
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded as it arrives. The presenter decides by requestCode which
        // results it handles, such as the one from the picker that chooseFile opens.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View view) {
        // Maps each clickable view id to one presenter action. Clicks on ids without a case do
        // nothing.
        switch (view.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.photo:
                presenter.chooseFile();
                break;
            case R.id.save:
                presenter.uploadDocuments();
                break;
            case R.id.read_convention:
                presenter.previewDocument();
                break;
        
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_documents);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.upload_documents);
        agreeConvention = findViewById(R.id.agree_convention);
        letterImage = findViewById(R.id.letter);
        findViewById(R.id.read_convention).setOnClickListener(this);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Created after letterImage and agreeConvention are assigned. The activity is passed both
        // as the Android context and as the view interface the presenter calls back.
        presenter = new SubmitDocumentsPresenter(this, this);
    }
    
    @Override
    public void setDocumentName(String uri) {
        // Despite the method name, the string is loaded as an image into letterImage. Glide is
        // given the application context, so the load is not bound to this activity's lifecycle.
        Glide.with(getApplicationContext()).load(uri).into(letterImage);
    }
    
    @Override
    public void setDocumentUri(Uri imageUri) {
        // A null uri keeps the current image. Any exception while setting the image is logged
        // rather than allowed to crash the screen.
        if (imageUri != null) {
            try {
                letterImage.setImageURI(imageUri);
            } catch (Exception e) {
                LogFileUtil.getInstance().log(e);
            }
        }
    }
    
    @Override
    public void showToast2(final CharSequence charSequence) {
        // runOnUiThread runs the toast at once when already on the main thread, and otherwise
        // posts it there. The loading methods below follow the same pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast((String) charSequence);
            }
        });
    }
    
    @Override
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }
    
    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }
    
    @Override
    public boolean isDocumentUploaded() {
        // The answer comes only from whether the agreement checkbox is ticked, not from any upload
        // state.
        return agreeConvention.isChecked();
    }
}
