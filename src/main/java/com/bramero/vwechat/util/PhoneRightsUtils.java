/*
 * Gates features behind Android runtime permissions. The check methods test one permission group
 * each; when it is missing they show a non-cancelable explaining dialog and return false at once,
 * and when it is granted they return true. The dialog's confirm button starts the system request,
 * either directly or through requestPhonePermissions or requestStoragePermissions, which ask only
 * for permissions not yet granted. Storage permissions are chosen by API level: media images and
 * video on Android 13 and later, external storage read and write below it. Grant results arrive
 * later in the activity's onRequestPermissionsResult, so callers re-check there or on a later
 * call.
 */
package com.bramero.vwechat.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

import java.util.ArrayList;

/**
 * 手机权限请求
 */
public class PhoneRightsUtils {
    /**
     * Request code for every system request here except the notification request, which uses 200.
     * Because all checks share it, a result handler cannot tell from the code alone which check
     * asked.
     */
    public static int requestCode = 1008611;

    /**
     * Returns the raw state from ContextCompat, PERMISSION_GRANTED or PERMISSION_DENIED, without
     * showing a dialog or starting a request.
     */
    public static int getCameraPermissionState(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
    }

    /**
     * On Android 13 and later only READ_MEDIA_IMAGES is tested, so images alone count as granted
     * even though requestStoragePermissions also asks for video.
     */
    public static int getStoragePermissionState(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            // Android 12 及以下
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Collects only the phone permissions still missing and asks for them in one request. When
     * both are already granted, no request is sent and no result callback follows.
     */
    public static void requestPhonePermissions(Activity activity) {
        ArrayList<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        if (!permissions.isEmpty()) {
            activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
        }
    }

    /**
     * 手机权限校验
     */
    public static boolean checkPhoneRights(final Activity activity) {
        // Either missing permission opens the dialog, so this returns true only when both
        // phone-state and call permissions are held.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.phone_permission_request));
            // The app name comes from the application context and is placed in front of the
            // description resource.
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description= appName+activity.getBaseContext().getString(R.string.phone_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            // Because the dialog is not cancelable, back and outside taps do not close it; the
            // user must pick one of the two buttons.
            dialogBuilder.setCancelable(false);
            // The positive slot carries the cancel label and only closes the dialog. The negative
            // slot carries the confirm label and starts the request.
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checks again at click time, so it asks only for what is missing then, not
                    // for what was missing when the dialog opened.
                    requestPhonePermissions(activity);
                    dialog.dismiss();
                }
            });
            // A new dialog is built and shown on each call, so repeated calls while the permission
            // is missing open one dialog each.
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            // Returns before the user answers. False means only that the dialog is showing, not
            // that access was refused.
            return false;
        }
        return true;
    }

    /**
     * 文件权限校验
     */
    public static boolean checkStoragePermission(Activity activity) {
        // 添加调试日志
        int permissionState;
        // Makes the same API-level choice as getStoragePermissionState, repeated inline so the
        // branch taken can be logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
            Log.d("PhoneRightsUtils", "Android 13+ READ_MEDIA_IMAGES permission: " + 
                  (permissionState == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        } else {
            // Android 12 及以下
            permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            Log.d("PhoneRightsUtils", "Android 12- READ_EXTERNAL_STORAGE permission: " + 
                  (permissionState == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        }
        
        // From here the flow matches checkStoragePermissionWithDialog: the dialog, and a confirm
        // that leads to requestStoragePermissions.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.storage_permission_request));
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description = appName + activity.getBaseContext().getString(R.string.storage_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestStoragePermissions(activity);
                    dialog.dismiss();
                }
            });
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            return false;
        }
        // Logged only on success; a denial has already logged its state and returned above.
        Log.d("PhoneRightsUtils", "Storage permission check passed");
        return true;
    }

    /**
     * 请求存储权限
     */
    public static void requestStoragePermissions(Activity activity) {
        // Each permission is added only if not yet granted. For example, on Android 12 with read
        // already granted, only WRITE_EXTERNAL_STORAGE is requested.
        ArrayList<String> permissions = new ArrayList<>();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else {
            // Android 12 及以下
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // An empty list skips the request, so no result callback arrives when everything is
        // already granted.
        if (!permissions.isEmpty()) {
            Log.d("PhoneRightsUtils", "Requesting permissions: " + permissions.toString());
            activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
        } else {
            Log.d("PhoneRightsUtils", "No permissions needed to request");
        }
    }

    /**
     * Checks the call permission alone without prompting, unlike checkCallPhonePermission, which
     * shows the dialog.
     */
    public static boolean hasCallPhonePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Padding and line spacing are in pixels, but setTextSize(float) takes scaled pixels. The text
     * therefore follows the user's font setting, while the 130-pixel side margins stay fixed.
     */
    private static TextView createMessageView(String description,Activity activity) {
        // 创建美化后的 TextView
        TextView message = new TextView(activity);
        message.setText(description);
        message.setTextColor(activity.getResources().getColor(R.color.black)); // 设置文字颜色
        message.setLineSpacing(15f, 1f); // 设置行间距
        message.setTextSize(16f); // 设置字体大小 (这里是 16sp, 可以根据需求调整)
        message.setPadding(130, 20, 130, 20); // 设置内边距
        return message;
    }
    /**
     * 通讯录权限校验
     */
    public static boolean checkContactsPermission(final Activity activity) {
        // Checks through the activity instead of ContextCompat; confirm asks for READ_CONTACTS
        // directly.
        if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.contacts_permission_request));
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description = appName + activity.getBaseContext().getString(R.string.contacts_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                    dialog.dismiss();
                }
            });
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            return false;
        }
        return true;
    }

    /**
     * 相机权限校验
     */
    public static boolean checkCameraPermission(final Activity activity) {
        // Confirm requests CAMERA directly under requestCode, without a pre-filter on missing
        // permissions.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.camera_permission_request));
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description = appName + activity.getBaseContext().getString(R.string.camera_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
                    dialog.dismiss();
                }
            });
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            return false;
        }
        return true;
    }

    /**
     * 确保相机权限（如果没有则请求）
     */
    public static boolean ensureCameraPermission(Activity activity) {
        // Shows the explaining dialog first; the system prompt starts only if the user confirms.
        return checkCameraPermission(activity);
    }

    /**
     * 文件读取权限检查
     */
    public static boolean checkStoragePermissionWithDialog(final Activity activity) {
        // The check tests only what getStoragePermissionState tests, while confirm goes through
        // requestStoragePermissions, which may ask for more.
        if (getStoragePermissionState(activity) != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.storage_permission_request));
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description = appName + activity.getBaseContext().getString(R.string.storage_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestStoragePermissions(activity);
                    dialog.dismiss();
                }
            });
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            return false;
        }
        return true;
    }

    /**
     * 位置权限校验
     */
    public static boolean checkLocationPermission(final Activity activity) {
        // Only fine location decides the result, yet confirm asks for fine and coarse together. A
        // user who grants approximate location only still fails this check on the next call.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.location_permission_request));
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description = appName + activity.getBaseContext().getString(R.string.location_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
                    dialog.dismiss();
                }
            });
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            return false;
        }
        return true;
    }

    /**
     * 电话权限校验
     */
    public static boolean checkCallPhonePermission(final Activity activity) {
        // Unlike checkPhoneRights, only CALL_PHONE matters here, although the same phone title and
        // description are shown.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.phone_permission_request));
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description = appName + activity.getBaseContext().getString(R.string.phone_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                    dialog.dismiss();
                }
            });
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            return false;
        }
        return true;
    }

    /**
     * 麦克风权限校验
     */
    public static boolean checkMicrophonePermission(final Activity activity) {
        // Confirm requests RECORD_AUDIO alone under requestCode.
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getBaseContext().getString(R.string.microphone_permission_request));
            String appName = VWeChatApplication.getApplication().getBaseContext().getString(R.string.app_name);
            String description = appName + activity.getBaseContext().getString(R.string.microphone_permission_description);
            TextView message = createMessageView(description,activity);
            dialogBuilder.setView(message);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
                    dialog.dismiss();
                }
            });
            MyAlertDialog alertdialog = dialogBuilder.create();
            alertdialog.show();
            return false;
        }
        return true;
    }

    /**
     * 存储及通知权限校验
     */
    public static boolean checkStorageAndNotificationPermission(final Activity activity) {
        // 检查存储权限
        if (getStoragePermissionState(activity) != PackageManager.PERMISSION_GRANTED) {
            // 检查通知权限（Android 13+）
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // The notification request is sent only when storage is missing. It is sent
                // immediately, before the storage dialog appears, under request code 200.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 200);
                }
            }
            // Uses the update variant of the storage description, unlike the other storage checks.
            String appName = VWeChatApplication.getApplication().getString(R.string.app_name);
            showPermissionDialog(activity,activity.getBaseContext().getString(R.string.storage_permission_request), 
                appName + activity.getBaseContext().getString(R.string.storage_permission_description_update), 
                new OnClickItem() {
                    @Override
                    public void onConfirm() {
                        // Chooses permissions the same way as requestStoragePermissions, evaluated
                        // at click time.
                        ArrayList<String> permissions = new ArrayList<>();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                            // Android 13+
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                            }
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                            }
                        } else {
                            // Android 12 及以下
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (!permissions.isEmpty()) {
                            activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
                        }
                    }
                    // Cancel does nothing beyond the dismiss done in showPermissionDialog.
                    @Override
                    public void onCancel() {}
                });
            // Returns false whatever the notification state; only storage decides the result.
            return false;
        }
        return true;
    }

    /**
     * 通用权限校验提示弹框
     */
    public static void showPermissionDialog(final Activity activity, String title, String message, final OnClickItem listener) {
        // Takes the title and text from the caller. The listener callback runs before the dialog
        // is dismissed.
        MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        TextView messageView = createMessageView(message,activity);
        dialogBuilder.setView(messageView);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(activity.getBaseContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // listener must be non-null; it is first used here, when a button is tapped.
                listener.onCancel();
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(activity.getBaseContext().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
                dialog.dismiss();
            }
        });
        MyAlertDialog alertdialog = dialogBuilder.create();
        alertdialog.show();
    }

    /**
     * Because it is private, code outside this class cannot implement it or supply its own
     * callbacks to showPermissionDialog.
     */
    private interface OnClickItem {
        void onConfirm();
        void onCancel();
    }

    // ---- the same checks under the names their callers use ----

    /** Asks (with the explaining dialog) for the camera, then for storage, whichever is missing first. */
    public static boolean checkCameraAndStoragePermission(Activity activity) {
        // Because && short-circuits, at most one dialog opens per call, and true requires both
        // grants.
        return checkCameraPermission(activity) && checkStoragePermissionWithDialog(activity);
    }

    public static boolean checkRights(Activity activity) {
        // Forwards to checkPhoneRights, so both phone-state and call permissions must be held.
        return checkPhoneRights(activity);
    }
}
