/*
 * Hosts the React Native component "DvaStarter" and hands picker results to it through a static
 * one-slot queue. onCreate measures the status bar, converts the height to dp and picks a matching
 * theme before the superclass builds the view. onActivityResult turns results into a
 * WritableNativeArray of maps and adds it to mQueue. The sources are a file chooser (request
 * 17433), an album picker (request 0) and a camera capture (request 1). clearQueue replaces any
 * pending array with an empty one, so a cancelled or failed pick still leaves an array in the
 * queue.
 */
package com.bramero.vwechat.androidrn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.androidrn.preload.PreLoadReactActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.workplatform.util.DataTools;
import com.rennodor.component.album.Album;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import javax.annotation.Nullable;

public class RNReceiveActivity extends PreLoadReactActivity {
    /**
     * Static, so every instance shares it. It holds one array at most: add throws
     * IllegalStateException while an earlier array is still queued, so each array must be taken
     * before the next result is added.
     */
    public static ArrayBlockingQueue<WritableNativeArray> mQueue = new ArrayBlockingQueue<>(1);
    /**
     * onActivityResult compares this value with both the request code and the result code.
     */
    public static final int REQ_CODE_CHOICE_FILE = 17433;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen here, before super.onCreate, because setTheme only affects views
        // inflated after it is called.
        int height = getStatusBarHeight(this);
        int i = DataTools.px2dip(VWeChatApplication.getApplication(), height);
        setStyle(i);
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the dimension is not found, which leaves the height at 0;
        // setStyle then uses the default theme.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setStyle(int themeStyle) {
        // Only dp heights from 18 to 30 have their own theme. Any other value, such as 0 or 31,
        // falls back to ThemeRN24.
        switch (themeStyle) {
            case 18:
                setTheme(R.style.ThemeRN18);
                break;
            case 19:
                setTheme(R.style.ThemeRN19);
                break;
            case 20:
                setTheme(R.style.ThemeRN20);
                break;
            case 21:
                setTheme(R.style.ThemeRN21);
                break;
            case 22:
                setTheme(R.style.ThemeRN22);
                break;
            case 23:
                setTheme(R.style.ThemeRN23);
                break;
            case 24:
                setTheme(R.style.ThemeRN24);
                break;
            case 25:
                setTheme(R.style.ThemeRN25);
                break;
            case 26:
                setTheme(R.style.ThemeRN26);
                break;
            case 27:
                setTheme(R.style.ThemeRN27);
                break;
            case 28:
                setTheme(R.style.ThemeRN28);
                break;
            case 29:
                setTheme(R.style.ThemeRN29);
                break;
            case 30:
                setTheme(R.style.ThemeRN30);
                break;
            default:
                setTheme(R.style.ThemeRN24);
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Nullable
    @Override
    protected String getMainComponentName() {
        // Name of the registered JavaScript component that React Native renders in this activity.
        return "DvaStarter";
    }

    /**
     * 清空Queue并放入一个空数组
     */
    private void clearQueue() {
        // Clearing before adding means this add always finds the one-slot queue empty.
        WritableNativeArray temp = new WritableNativeArray();
        mQueue.clear();
        mQueue.add(temp);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WritableNativeArray results = new WritableNativeArray();
        // Each chooser entry has the form "path#size". For example, "/sdcard/docs/a.pdf#2048"
        // gives fileName "a.pdf", filePath "/sdcard/docs/a.pdf" and fileSize "2048".
        if (resultCode == REQ_CODE_CHOICE_FILE && requestCode == REQ_CODE_CHOICE_FILE) {
            ArrayList<String> choiceFileList = new ArrayList<String>();
            choiceFileList.addAll(data.getStringArrayListExtra("CHOICE_LIST"));
            for (int i = 0; i < choiceFileList.size(); i++) {
                String file = choiceFileList.get(i);
                String[] temp = file.split("#");
                String filePathStr = temp[0];
                String filePathEndStr = filePathStr.substring(filePathStr.lastIndexOf("/") + 1, filePathStr.length());
                WritableNativeMap result = new WritableNativeMap();
                result.putString("fileName", filePathEndStr);
                result.putString("filePath", filePathStr);
                result.putString("fileSize", choiceFileList.get(i).split("#")[1]);
                results.pushMap(result);
            }
            // An empty selection queues nothing and, unlike the other branches, leaves the queue
            // as it was.
            if (!choiceFileList.isEmpty()) {
                mQueue.add(results);
            }
        } else if (requestCode == 0) {
            if (data != null) {
                List<String> resultStr = Album.parseResult(data);
                if (resultStr.size() > 0) {
                    WritableNativeArray array = new WritableNativeArray();
                    // Only paths that FileUtils treats as images and that exist on disk are kept.
                    // The array is queued even if filtering leaves it empty.
                    for (int index = 0; index < resultStr.size(); index++) {
                        String str = resultStr.get(index);
                        if (FileUtils.isImage(str)) {
                            File file = new File(str);
                            if (file.exists()) {
                                WritableNativeMap result = new WritableNativeMap();
                                result.putString("picPath", str);

                                array.pushMap(result);
                            }
                        }
                    }
                    mQueue.add(array);

                } else {
                    clearQueue();
                }
            } else {
                clearQueue();
            }
        } else if (requestCode == 1) {
            // This branch does not read a path from the Intent; it reads the photo path from
            // ACache under the key "theLargeThumb".
            String takePhotoFilePath = ACache.get().getAsString("theLargeThumb");
            File file = new File(takePhotoFilePath);
            if (FileUtils.isImage(takePhotoFilePath)) {
                if (file.exists()) {
                    WritableNativeMap result = new WritableNativeMap();
                    WritableNativeArray array = new WritableNativeArray();
                    result.putString("picPath", takePhotoFilePath);
                    array.pushMap(result);
                    mQueue.add(array);
                } else {
                    clearQueue();
                }

            } else {
                clearQueue();
            }
        } else {
            // Any other request code replaces the queued array with an empty one.
            clearQueue();
        }
    }

}
