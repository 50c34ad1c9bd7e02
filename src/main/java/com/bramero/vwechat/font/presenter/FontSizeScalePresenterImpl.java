/*
 * Bridges font size broadcasts to a view. register adds one fixed observer to the shared
 * observable, and each broadcast is forwarded onto the view's UI thread as onFontSizeChanged.
 * unregister must be called before the view goes away, because the singleton keeps a strong
 * reference to the observer and, through it, to the view.
 */
package com.bramero.vwechat.font.presenter;

import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.font.view.FontSizeScaleView;

import java.util.Observable;
import java.util.Observer;

public class FontSizeScalePresenterImpl implements FontSizeScalePresenter {
    private final FontSizeScaleView view;

    public FontSizeScalePresenterImpl(FontSizeScaleView view) {
        this.view = view;
    }

    @Override
    public void register() {
        try {
            FontSizeObservable.getInstance().addObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregister() {
        try {
            FontSizeObservable.getInstance().deleteObserver(observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as one final instance so unregister removes exactly what register added; the broadcast
     * argument is ignored.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (view != null) {
                try {
                    view.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                view.onFontSizeChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
