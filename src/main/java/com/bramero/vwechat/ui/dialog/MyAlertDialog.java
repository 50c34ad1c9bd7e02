/*
 * Builds alert dialogs from values the Builder keeps in its own fields rather than passing them on
 * to the platform builder. Each setter, and each of its alias names, only records a value. create
 * then makes a new MyAlertDialog and applies the title, message, up to three buttons, a list or a
 * custom view, and the cancel and listener settings. When items or an adapter were given, the
 * dialog shows its own ListView, and picking a row calls the items listener and then dismisses the
 * dialog.
 */
package com.bramero.vwechat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog. Its Builder takes AlertDialog.Builder's calls (and the other names the app
 * uses for them) and makes a MyAlertDialog; a list of items is shown in a ListView
 * (getListView()) that closes the dialog when an item is picked.
 */
public class MyAlertDialog extends AlertDialog {
    /**
     * Set by Builder.create only when the dialog has items or an adapter; otherwise it stays null.
     */
    private ListView listView;

    protected MyAlertDialog(Context context) {
        super(context);
    }

    @Override
    public ListView getListView() {
        // Falls back to the platform's list, so callers get a list either way.
        return listView != null ? listView : super.getListView();
    }

    public static class Builder extends AlertDialog.Builder {
        private CharSequence title;
        private CharSequence message;
        /**
         * One slot per button: 0 positive, 1 negative, 2 neutral, matching the index that button
         * computes.
         */
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private CharSequence[] items;
        private android.widget.ListAdapter itemsAdapter;
        private DialogInterface.OnClickListener itemsListener;
        private View view;
        /**
         * Both default to true, as on a plain AlertDialog.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnKeyListener onKeyListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            super(context);
        }

        /**
         * Resource ids are resolved through the builder's context when the setter is called, not
         * when the dialog is made.
         */
        private CharSequence text(int resId) {
            return getContext().getText(resId);
        }

        /** which: DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
        private Builder button(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            // Android's button constants are -1, -2 and -3, so -1 - which maps positive to 0,
            // negative to 1 and neutral to 2; any other value throws
            // ArrayIndexOutOfBoundsException.
            buttonTexts[-1 - which] = text;
            buttonListeners[-1 - which] = listener;
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @Override
        public Builder setTitle(int titleId) {
            return setTitle(text(titleId));
        }

        public Builder setTitleText(CharSequence title) {
            return setTitle(title);
        }

        @Override
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            return setMessage(text(messageId));
        }

        public Builder setMessageText(CharSequence message) {
            return setMessage(message);
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_POSITIVE, text, listener);
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text(textId), listener);
        }

        public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEGATIVE, text, listener);
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text(textId), listener);
        }

        public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEUTRAL, text, listener);
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(text(textId), listener);
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // Items and adapter are stored separately; create uses the adapter when both are set.
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        @Override
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(getContext().getResources().getTextArray(itemsId), listener);
        }

        public Builder setItemList(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setItems(items, listener);
        }

        /** The adapter's rows are the list; none is shown checked. */
        @Override
        public Builder setSingleChoiceItems(android.widget.ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            // Shares itemsListener with setItems, so whichever of the two runs last decides the
            // listener.
            this.itemsAdapter = adapter;
            this.itemsListener = listener;
            return this;
        }

        /** The items are always shown as a list. */
        public Builder setListStyle(boolean listStyle) {
            // Returns the builder unchanged so that call chains keep working.
            return this;
        }

        @Override
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        @Override
        public Builder setView(int layoutResId) {
            // With a null parent, the inflated root loses the layout parameters its layout file
            // declares.
            return setView(LayoutInflater.from(getContext()).inflate(layoutResId, null));
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelableFlag(boolean cancelable) {
            return setCancelable(cancelable);
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCancelableOutside(boolean cancel) {
            return setCanceledOnTouchOutside(cancel);
        }

        @Override
        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        @Override
        public MyAlertDialog create() {
            // A new dialog is made on each call, so calling create or show twice gives two dialogs
            // that share the stored listeners.
            final MyAlertDialog dialog = new MyAlertDialog(getContext());
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            // Walks the slots back to button constants: -1 - i turns slot 1 into BUTTON_NEGATIVE
            // (-2). Slots with no text get no button.
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(-1 - i, buttonTexts[i], buttonListeners[i]);
                }
            }
            // A list replaces any custom view: when items or an adapter exist, the view given to
            // setView is not shown.
            if (items != null || itemsAdapter != null) {
                dialog.listView = new ListView(getContext());
                // Without an adapter, the plain strings appear one per row in the platform's
                // simple_list_item_1 layout.
                dialog.listView.setAdapter(itemsAdapter != null ? itemsAdapter
                        : new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
                dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemsListener != null) {
                            // The listener gets the dialog and the row position, as AlertDialog's
                            // item listener does.
                            itemsListener.onClick(dialog, position);
                        }
                        // Every pick dismisses the dialog, even when no listener was set.
                        dialog.dismiss();
                    }
                });
                dialog.setView(dialog.listView);
            } else if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            // Touches outside close the dialog only when it is also cancelable; a non-cancelable
            // dialog ignores both back and outside touches.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            dialog.setOnKeyListener(onKeyListener);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }

        @Override
        public MyAlertDialog show() {
            // Builds a fresh dialog through create, then displays it.
            MyAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
