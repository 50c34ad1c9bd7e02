/*
 * Builds an alert dialog's content inside a given Window from the layout in dialogLayout, filling
 * in the title, message, list, custom view and up to three buttons. Callers set values first,
 * either directly or through AlertParams.apply, and then call installContent, which inflates the
 * layout and runs the setup steps. After that, only the title, message and icon setters still
 * update the views. A button click sends that button's Message and then queues a dismiss on
 * ButtonHandler. AlertParams.createListView builds the list and its adapter, and the adapter is
 * only attached in setupPanelBackgrounds.
 */
package com.bramero.vwechat.mail.file;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;

import java.lang.ref.WeakReference;

/**
 * 邮件文件通知对话框
 */
public class MyAlertController {

    private final Context context;
    private final DialogInterface dialogInterface;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    /**
     * Static and public, so changing it affects every controller that later calls installContent;
     * the layout must contain all the view ids looked up below.
     */
    public static int dialogLayout = R.layout.my_alert_dialog;

    /**
     * Created in the constructor with the default Handler constructor, so it is bound to the
     * Looper of the thread that builds the controller.
     */
    private Handler buttonHandler;

    private Button positiveButton;
    private CharSequence positiveButtonText;
    /**
     * Template messages; each click sends a copy made by Message.obtain, so the template is still
     * there for the next click.
     */
    private Message positiveButtonMessage;

    private Button negativeButton;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;

    private Button neutralButton;
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;

    private ScrollView scrollView;

    private int iconId = 0;
    private Drawable icon;

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private View customTitleView;

    private ListView listView;
    protected boolean forceInverseBackground;
    private ListAdapter  listAdapter;
    /**
     * -1 means no row is pre-checked; createListView overwrites it with AlertParams.checkedItem.
     */
    private int checkedItem = -1;

    private View customView;


    /**
     * The four padding values below are applied to the custom view only while this flag is true.
     */
    private boolean viewSpacingSet = false;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;

    /**
     * Shared by all three buttons. A button whose Message is null still dismisses the dialog,
     * because the dismiss request below is sent for every click.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Message m = null;
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            } else if (v == neutralButton && neutralButtonMessage != null) {
                m = Message.obtain(neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            buttonHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialogInterface)
                    .sendToTarget();
        }
    };

    
    /**
     * Holds the dialog only through a WeakReference, while the dismiss message carries its own
     * strong reference in msg.obj. msg.what is a DialogInterface button constant for listener
     * calls, or MSG_DISMISS_DIALOG for dismissal.
     */
    private static final class ButtonHandler extends Handler {
    	private static final int MSG_DISMISS_DIALOG = 1;
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
               ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                break;

            // Uses the DialogInterface put into msg.obj by the click listener, not the weak
            // reference.
            case MSG_DISMISS_DIALOG:
                ((DialogInterface) msg.obj).dismiss();
            }
        }
    }

    public MyAlertController(Context context, DialogInterface di, Window window) {
        this.context = context;
        this.dialogInterface = di;
        this.window = window;
        buttonHandler = new ButtonHandler(di);
    }

    /**
     * Sets a bit for each button with non-empty text and hides the others. The bits are 1 for
     * positive, 2 for negative and 4 for neutral, so a dialog with only positive text gives 1, and
     * that single button is centred. Returns false when no button has text, which lets
     * setupContent hide the whole button panel.
     */
    private boolean setupButtons() {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        // Each button gets the shared click listener even when it is hidden; the layout must
        // provide button1 to button3, or the cast result is null and the next call throws.
        positiveButton = (Button) window.findViewById(R.id.button1);
        positiveButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        negativeButton = (Button) window.findViewById(R.id.button2);
        negativeButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }

        neutralButton = (Button) window.findViewById(R.id.button3);
        neutralButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }

        if (whichButtons == BIT_BUTTON_POSITIVE) {
            centerButton(positiveButton);
        } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
            centerButton(neutralButton);
        } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
            centerButton(neutralButton);
        }

        return whichButtons != 0;

    }

    /**
     * With a message, shows it in the scroll view. Without one, removes the text view and then
     * either puts the list in place of the scroll view, with height 0 and weight 1 so it fills the
     * space left, or hides the content panel. A hidden panel is later skipped when backgrounds are
     * chosen. listView must already be set by createListView for the list to appear.
     */
    private void setupMessage(LinearLayout contentPanel) {
        scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);

        // Handle the message text
        messageView = (TextView) window.findViewById(R.id.message);
        // If the layout has no message view, the method returns here, before the list-placement
        // step as well.
        if (messageView == null) {
            return;
        }

        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);

            scrollView.removeView(messageView);
            if (listView != null) {
                contentPanel.removeView(window.findViewById(R.id.scrollView));
                contentPanel.addView(listView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                contentPanel.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A custom title replaces the text title and icon entirely. Otherwise the icon is chosen in
     * this order: a positive iconId, then a drawable, then for iconId 0 the icon is hidden and its
     * padding moved to the title. A negative iconId with no drawable leaves the icon view as the
     * layout defines it. Returns false only when there is no custom title and the title text is
     * empty.
     */
    private boolean setupTitle(LinearLayout topPanel) {
        boolean hasTitle = true;

        if (customTitleView != null) {
            // Add the custom title view directly to the topPanel
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            topPanel.addView(customTitleView, lp);

            // Hide the title template
            final View titleTemplate = window.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.GONE);
        } else {
            final boolean hasTextTitle = !TextUtils.isEmpty(title);
            iconView = (ImageView) window.findViewById(R.id.icon);

            if (hasTextTitle) {
                // Display the title if a title is supplied, else hide it
                titleView = (TextView) window.findViewById(R.id.alertTitle);
                titleView.setText(title);

                // Do this last so that if the user has supplied any
                // icons we use them instead of the default ones
                if (iconId > 0) {
                    iconView.setImageResource(iconId);
                } else if (icon != null) {
                    iconView.setImageDrawable(icon);
                } else if (iconId == 0) {
                    // Apply the padding from the icon to ensure the title is
                    // aligned correctly.
                    titleView.setPadding(iconView.getPaddingLeft(), iconView.getPaddingTop(),
                            iconView.getPaddingRight(), iconView.getPaddingBottom());
                    iconView.setVisibility(View.GONE);
                }
            } else {
                // Hide the title template
                final View titleTemplate = window.findViewById(R.id.title_template);
                titleTemplate.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                hasTitle = false;
            }
        }
        return hasTitle;
    }

    /**
     * The message is set up first, because setupMessage may hide contentPanel, and
     * setupPanelBackgrounds, called last, relies on that visibility to decide which panels count.
     */
    private void setupContent() {
        LinearLayout contentPanel = (LinearLayout) window.findViewById(R.id.contentPanel);

        setupMessage(contentPanel);

        boolean hasButtons = setupButtons();

        LinearLayout topPanel = (LinearLayout) window.findViewById(R.id.topPanel);

        boolean hasTitle = setupTitle(topPanel);

        View buttonPanel = window.findViewById(R.id.buttonPanel);
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = null;

        if (customView != null) {
            customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
            FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom);
            custom.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (viewSpacingSet) {
                custom.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                        viewSpacingBottom);
            }
            // When both a custom view and a list are shown, the custom panel's weight drops to 0
            // so the list gets the extra height.
            if (listView != null) {
                ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
            }
        } else {
            window.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }

        // The TypedArray argument is passed as null; the method body never reads it.
        setupPanelBackgrounds(topPanel, contentPanel, customPanel, hasButtons, null, hasTitle, buttonPanel);
    }

   /**
    * Searches the view tree depth-first, from the last child to the first, and returns true as
    * soon as any view reports itself as a text editor. installContent uses the result to decide
    * whether the soft keyboard flag is set.
    */
   static boolean hasTextEditor(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        } else if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();

        while (i > 0) {
            i--;
            if (hasTextEditor(vg.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }


  /**
   * Gives the single visible button half the weight, centres it, and shows both spacers, so the
   * button sits in the middle instead of stretching across the panel.
   */
  private void centerButton(Button button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
        window.findViewById(R.id.leftSpacer).setVisibility(View.VISIBLE);
        window.findViewById(R.id.rightSpacer).setVisibility(View.VISIBLE);
    }


    /**
     * Gathers up to four panels in display order: title, content, custom, buttons. It then gives
     * the first visible panel the top background, middle ones the centre background, and the last
     * the bottom one; a lone panel gets the full background. For example, title, content and
     * buttons get top, centre and bottom, while buttons alone get full.
     */
    private void setupPanelBackgrounds(LinearLayout topPanel,
            LinearLayout contentPanel,
            View customPanel, boolean hasButtons, TypedArray a, boolean hasTitle, View buttonPanel) {
        View[] views = new View[4];
        boolean[] slotIsUsed = new boolean[4];

        int curView = 0;

        if (hasTitle) {
            views[curView] = topPanel;
            slotIsUsed[curView] = true;
            curView++;
        }

        // If the contentPanel is GONE, then doesn't count it.
        views[curView] = contentPanel.getVisibility() == View.GONE ? null : contentPanel;
        slotIsUsed[curView] = true;
        curView++;

        if (customPanel != null) {
            views[curView] = customPanel;
            slotIsUsed[curView] = true;
            curView++;
        }

        if (hasButtons) {
            views[curView] = buttonPanel;
            slotIsUsed[curView] = true;
        }

        View lastView = null;
        boolean setView = false;
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            if (v == null) {
                continue;
            }

            // Each visible panel fixes the background of the one before it:
            // the first gets the top background, the others the center one
            if (lastView != null) {
                if (!setView) {
                    lastView.setBackgroundResource(R.drawable.huz_popup_top);
                } else {
                    lastView.setBackgroundResource(R.drawable.huz_popup_center);
                }
                setView = true;
            }
            boolean lastSlotUsed = slotIsUsed[i];
            lastView = v;
        }

        // The last visible panel is the bottom one, or the only one
        if (lastView != null) {
            // setView is true only if at least two panels were visible, which separates the bottom
            // case from the single-panel case.
            if (setView) {
                lastView.setBackgroundResource(R.drawable.huz_popup_bottom);
            } else {
                lastView.setBackgroundResource(R.drawable.huz_popup_full);
            }
        }

        // The adapter is attached only here, after the layout is in place, and the pre-checked row
        // is then marked and scrolled into view.
        if (listView != null && listAdapter != null) {
            listView.setAdapter(listAdapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        }
    }

    /**
     * Set a custom view resource to be the content of the alert dialog.
     *
     * @param view The custom view to be set to the dialog
     */
    public void setCustomView(View view) {
        // Clears the padding flag so that padding from an earlier setCustomViewPadded call is not
        // applied to this view.
        customView = view;
        viewSpacingSet = false;
    }

    /**
     * Set a custom view resource to be the content of the alert dialog.
     *
     * @param view The custom view to be set to the dialog
     * @param viewSpacingLeft left padding in pixels
     * @param viewSpacingTop top padding in pixels
     * @param viewSpacingRight right padding in pixels
     * @param viewSpacingBottom bottom padding in pixels
     */
    public void setCustomViewPadded(View view, int viewSpacingLeft, int viewSpacingTop,
            int viewSpacingRight, int viewSpacingBottom) {
        customView = view;
        viewSpacingSet = true;
        this.viewSpacingLeft = viewSpacingLeft;
        this.viewSpacingTop = viewSpacingTop;
        this.viewSpacingRight = viewSpacingRight;
        this.viewSpacingBottom = viewSpacingBottom;
    }

    /**
     * Gets one of the buttons used in the dialog. If a button does not exist in the current dialog,
     * null will be returned.
     *
     * @param whichButton The identifier of the button that should be returned. For example, this
     *                    can be a value
     *                    such as {@link android.app.AlertDialog#BUTTON_POSITIVE}.
     * @return The button from the dialog, or null if a button does not exist.
     */
    public Button getButton(int whichButton) {
        // The buttons are only looked up in setupButtons, so every case returns null before
        // installContent has run.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }

    /**
     * Gets the ListView contains in the dialog.
     *
     * @return The ListView from the dialog.
     */
    public ListView getListView() {
        // Null unless AlertParams.createListView has run for this controller.
        return listView;
    }

    public void installContent() {
        // The feature request comes before setContentView, as Android requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
         // Without any text editor in the custom view, FLAG_ALT_FOCUSABLE_IM keeps the soft
         // keyboard from being brought up for the dialog.
         if (customView == null || !hasTextEditor(customView)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        window.setContentView(dialogLayout);
        setupContent();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwards keys to the scroll view so arrow keys scroll a long message; returns false
        // before installContent, when scrollView is still null.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Sets a click listener or a message to be sent when the button is clicked.
     * You only need to pass one of {@code listener} or {@code msg}.
     *
     * @param whichButton Which button, can be one of
     *         {@link DialogInterface#BUTTON_POSITIVE},
     *         {@link DialogInterface#BUTTON_NEGATIVE}, or
     *         {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text The text to display in positive button.
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     * @param msg The {@link Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener, Message msg) {

        // A listener is wrapped in a message to buttonHandler with what set to the button constant
        // and obj set to the listener, which ButtonHandler unpacks. An explicit msg wins over the
        // listener; if both are null, clicking only dismisses. Text set after installContent is
        // not shown, since setupButtons has already run.
        if (msg == null && listener != null) {
            msg = buttonHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;
            default:
                // Only the three DialogInterface button constants are accepted; any other value
                // throws.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    /**
     * @param resourceId the resourceId of the drawable to use as the icon or 0
     *            if you don't want an icon.
     */
    public void setIconId(int resourceId) {
        // Before installContent only the id is stored; after it, 0 hides the icon view and a
        // negative id changes nothing in the view.
        iconId = resourceId;
        if (iconView != null) {
            if (resourceId > 0) {
                iconView.setImageResource(iconId);
            } else if (resourceId == 0) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param icon a Bitmap to be used as the icon or null.
     */
    public void setIconDrawable(Drawable icon) {
        // A null drawable is stored but leaves an already shown icon in place.
        this.icon = icon;
        if (iconView != null) {
            if (icon != null) {
                iconView.setImageDrawable(icon);
            }
        }
    }

    public void setForceInverseBackground(boolean forceInverseBackground) {
        this.forceInverseBackground = forceInverseBackground;
    }

    public void setMessage(CharSequence message) {
        // After installContent only the text changes; if the view was hidden or removed during
        // setup because the message was null, the new text stays out of sight.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setTitle(CharSequence title) {
        // Updates the title view only if setupTitle found one, that is, only for a text title set
        // before installContent.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Public holder for dialog settings; apply copies them into a controller and must run before
     * installContent so the setup steps can see them.
     */
    public static class AlertParams {

        public interface OnPrepareListViewListener {

            /**
             * Called before the ListView is bound to an adapter.
             *
             * @param listView The ListView that will be shown in the dialog.
             */
            void onPrepareListView(ListView listView);
        }

        public Context context;

        public LayoutInflater inflater;
        public int iconId = 0;

        public Drawable icon;
        public CharSequence title;
        public View customTitleView;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnKeyListener onKeyListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemClickListener;

        public View customView;

        public boolean viewSpacingSet;

        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;

        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        public int checkedItem;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public boolean forceInverseBackground;
        public AdapterView.OnItemSelectedListener itemSelectedListener;

        public OnPrepareListViewListener onPrepareListViewListener;

        public boolean recycleOnMeasure;

        /**
         * Apply the supplied parameters to the given AlertDialog.
         *
         * @param dialog The AlertDialog to apply the parameters to.
         */
        public void apply(MyAlertController dialog) {
            // A custom title takes the place of the title text and both icon settings.
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else {
                if (title != null) {
                    dialog.setTitle(title);
                }
                if (icon != null) {
                    dialog.setIconDrawable(icon);
                }
                // The default 0 passes this test, so setIconId(0) is called whenever no custom
                // title is given.
                if (iconId >= 0) {
                    dialog.setIconId(iconId);
                }
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                        positiveButtonListener, null);
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                        negativeButtonListener, null);
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
                        neutralButtonListener, null);
            }
            if (forceInverseBackground) {
                dialog.setForceInverseBackground(true);
            }

            // Any one of item array, cursor or adapter is enough to build the list.
            if (items != null || cursor != null || adapter != null) {
                createListView(dialog);
            }
            if (customView != null) {
                if (viewSpacingSet) {
                    dialog.setCustomViewPadded(customView, viewSpacingLeft, viewSpacingTop,
                            viewSpacingRight, viewSpacingBottom);
                } else {
                    dialog.setCustomView(customView);
                }
            }
        }

        /**
         * Inflates the list layout, which must have a RecycleListView as its root, and picks an
         * adapter. Multi-choice uses an array adapter or a cursor adapter with a checked column.
         * Otherwise the given adapter, an array adapter, or a SimpleCursorAdapter is used, with
         * the single-choice or plain row layout. A cursor takes precedence over both items and
         * adapter. inflater and context must be set.
         */
        private void createListView(final MyAlertController dialog) {
            final RecycleListView listView = (RecycleListView) inflater.inflate(R.layout.my_select_dialog, null);
            final ListAdapter listAdapter;


            if (isMultiChoice) {
                if (cursor == null) {
                    listAdapter = new ArrayAdapter<CharSequence>(context, R.layout.my_select_dialog_multichoice, android.R.id.text1, items) {
                        @Override
                        public View getView(int position, View view, ViewGroup parent) {
                            View v = super.getView(position, view, parent);
                            if (checkedItems != null) {
                                boolean isItemChecked = checkedItems[position];
                                if (isItemChecked) {
                                    listView.setItemChecked(position, true);
                                }
                            }
                            return v;
                        }
                    };
                } else {
                    listAdapter = new CursorAdapter(context, cursor, false) {

                        private final int labelIndex;
                        private final int isCheckedIndex;

                        {
                            // Runs once when the adapter is built; getColumnIndexOrThrow throws
                            // IllegalArgumentException if either named column is missing from the
                            // cursor.
                            final Cursor cursor = getCursor();
                            labelIndex = cursor.getColumnIndexOrThrow(labelColumn);
                            isCheckedIndex = cursor.getColumnIndexOrThrow(isCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            CheckedTextView label = (CheckedTextView) view.findViewById(android.R.id.text1);
                            label.setText(cursor.getString(labelIndex));
                            // A row counts as checked only when the column value is exactly 1.
                            listView.setItemChecked(cursor.getPosition(), cursor.getInt(isCheckedIndex) == 1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return inflater.inflate(R.layout.my_select_dialog_multichoice, parent, false);
                        }
                    };
                }
            } else {
                int layout = isSingleChoice ? R.layout.my_select_dialog_singlechoice : R.layout.my_select_dialog_item;

                if (cursor == null) {
                    listAdapter = (adapter != null) ? adapter : new ArrayAdapter<CharSequence>(context, layout, android.R.id.text1, items);
                } else {
                    listAdapter = new SimpleCursorAdapter(context, layout, cursor, new String[]{labelColumn}, new int[]{android.R.id.text1});
                }
            }

            if (onPrepareListViewListener != null) {
                // The listener sees the list before any adapter is attached to it.
                onPrepareListViewListener.onPrepareListView(listView);
            }

            // The adapter is set on the ListView later, when the dialog content is set up
            dialog.listAdapter = listAdapter;
            dialog.checkedItem = checkedItem;
           
            if (itemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                        itemClickListener.onClick(dialog.dialogInterface, position);
                        // Single-choice clicks leave the dialog open so the user can change the
                        // choice; any other list dismisses right after the callback.
                        if (!isSingleChoice) {
                            dialog.dialogInterface.dismiss();
                        }
                    }
                });
            } else if (multiChoiceListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                        if (checkedItems != null) {
                            // Reads the check state the ListView holds after the click and copies
                            // it into the caller's array before notifying the listener.
                            checkedItems[position] = listView.isItemChecked(position);
                        }
                        multiChoiceListener.onClick(
                                dialog.dialogInterface, position, listView.isItemChecked(position));
                    }
                });
            }

            // Attach a given OnItemSelectedListener to the ListView
            if (itemSelectedListener != null) {
                listView.setOnItemSelectedListener(itemSelectedListener);
            }

            // Single choice wins if both flags are set; with neither set the list keeps the choice
            // mode from its layout.
            if (isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (isMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            listView.recycleOnMeasure = recycleOnMeasure;
            dialog.listView = listView;
        }
    }
    
    /**
     * The ListView used for the list items of the dialog.
     */
     public static class RecycleListView extends ListView {
        /**
         * Overwritten from AlertParams.recycleOnMeasure when createListView builds the list.
         */
        boolean recycleOnMeasure = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }
}
