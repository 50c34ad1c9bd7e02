/*
 * Shows a dialog with a looping loading animation that the user cannot dismiss. onCreate sets the
 * dialog style, and onCreateView inflates login_dialog and starts the AnimationDrawable behind
 * welcomeLoading. onViewCreated applies the immersion status bar, then calls the empty hooks
 * onLoadData, onInitView and onBindListeners in that order for subclasses to fill. onStart blocks
 * cancelling, and the animation is stopped when the view or the fragment is destroyed.
 */
package com.bramero.vwechat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.immersionbar.ImmersionBar;

public class LoginDialogFragment extends DialogFragment {
    protected View rootView;
    protected Activity activity;
    protected Window window;
    AnimationDrawable loadingAnimation; // 存储加载动画

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to a Context that is not an
        // Activity.
        this.activity = (Activity) context;
    }

    /**
     * Subclasses return false to skip applyImmersionBar in onViewCreated.
     */
    protected boolean isImmersionEnabled() {
        return true; // 默认启用沉浸式
    }

    protected void applyImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.whites).init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onLoadData() {
    }

    protected void onInitView() {
    }

    protected void onBindListeners() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the dialog is created; setStyle has no effect afterwards.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialogFragmentStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_dialog, container, false);

        ImageView imageView = rootView.findViewById(R.id.welcomeLoading);
        // The view's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) imageView.getBackground();
        loadingAnimation.start(); // 启动动画
        return rootView;
    }

    @Override
    public void onDestroy() {
        // 停止加载动画
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // 停止加载动画
        if (loadingAnimation != null) {
            // Stopping here as well as in onDestroy covers a view torn down while the fragment
            // itself lives on.
            loadingAnimation.stop();
        }
        super.onDestroyView();
    }
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // Set in onStart because the dialog exists by then; neither outside taps nor the back key
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        window = dialog.getWindow();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isImmersionEnabled()) {
            applyImmersionBar();
        }

        onLoadData();
        onInitView();
        onBindListeners();
    }


}
