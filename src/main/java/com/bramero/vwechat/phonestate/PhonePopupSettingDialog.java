/*
 * Builds the dialogs for turning the call popup on or off. showSettingsDialog shows a checkbox
 * preset to the saved setting and a status line colored by overlay permission. Confirming saves
 * the choice through PhoneStateInitializer and shows a toast. When enabling without permission, it
 * instead opens a second dialog that leads to the system overlay settings. The choice is not saved
 * on that path, so the user has to come back and confirm again after granting permission.
 */
package com.bramero.vwechat.phonestate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;

public class PhonePopupSettingDialog {

    /**
     * Package-level entry used by the settings dialog when the feature is checked but overlay
     * permission is missing.
     */
    static void promptOverlayPermission(Context context) {
        showOverlayPermissionDialog(context);
    }

    /**
     * The positive button hands off to PhoneStateManager.openOverlaySettings; cancel just closes
     * the dialog.
     */
    private static void showOverlayPermissionDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.enable_call_popup));
        dialogBuilder.setMessage(context.getString(R.string.float_permission_required));
        dialogBuilder.setPositiveButton(context.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PhoneStateManager.getInstance(context).openOverlaySettings();
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);
        dialogBuilder.show();
    }

    public static void showSettingsDialog(Context context) {
        PhoneStateManager manager = PhoneStateManager.getInstance(context);
        // Both values are read once when the dialog opens, and the confirm handler uses this
        // permission snapshot rather than checking again.
        boolean isEnabled = PhoneStateInitializer.isPopupEnabled(context);
        boolean hasPermission = manager.hasOverlayPermission();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 30, 50, 30);

        TextView titleView = new TextView(context);
        titleView.setText(context.getString(R.string.call_popup_settings));
        titleView.setTextSize(18);
        titleView.setPadding(0, 0, 0, 20);
        layout.addView(titleView);

        TextView descView = new TextView(context);
        descView.setText(context.getString(R.string.call_popup_description));
        descView.setTextSize(14);
        descView.setPadding(0, 0, 0, 20);
        layout.addView(descView);

        final CheckBox featureCheckBox = new CheckBox(context);
        featureCheckBox.setText(context.getString(R.string.enable_call_popup_feature));
        featureCheckBox.setChecked(isEnabled);
        layout.addView(featureCheckBox);

        TextView statusView = new TextView(context);
        statusView.setText(context.getString(R.string.current_status) + PhoneStateInitializer.getStatusText(context));
        statusView.setTextSize(12);
        statusView.setPadding(0, 20, 0, 0);
        // The status color depends only on overlay permission, not on whether the feature is
        // turned on.
        if (hasPermission) {
            statusView.setTextColor(0xFF4CAF50);
        } else {
            statusView.setTextColor(0xFFFF5722);
        }
        layout.addView(statusView);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean shouldEnable = featureCheckBox.isChecked();
                // Unchecking never needs permission, so turning the feature off always saves and
                // shows a toast.
                if (shouldEnable && !hasPermission) {
                    promptOverlayPermission(context);
                } else {
                    PhoneStateInitializer.setPopupEnabled(context, shouldEnable);
                    String toastMessage = shouldEnable
                            ? context.getString(R.string.call_popup_enabled)
                            : context.getString(R.string.call_popup_disabled);
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.cancel), null);
        dialogBuilder.create().show();
    }
}
