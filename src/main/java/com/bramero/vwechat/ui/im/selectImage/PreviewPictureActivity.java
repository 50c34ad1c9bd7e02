/*
 * Shows a swipeable preview of the image paths passed in the launching intent's "pathList" extra,
 * lets the user toggle each image's selection and an original-size flag, and returns the chosen
 * paths to the caller with result code 2. onCreate runs initData before initViews because the
 * pages, the flag arrays and the send-button label all depend on paths and selectedPaths built
 * there. Per-page state lives in boolean arrays indexed by pager position, and selectedPaths is
 * rebuilt from selectedFlags on each toggle. Sending either returns selectedPaths as they are when
 * the original button is tagged true, or compresses each file on a background thread and returns
 * the compressed paths plus small thumbnails.
 */
package com.bramero.vwechat.ui.im.selectImage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.webview.GestureImageView;
import com.bramero.vwechat.ui.im.webview.MyViewPager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewPictureActivity extends BaseActivity {

    /**
     * One gesture image per page, indexed like paths; handed to the pager and reset when its page
     * is selected.
     */
    private GestureImageView[] pageViews;
    private int pageCount;
    private MyViewPager viewPager;

    /**
     * Parallel to paths by index; every entry starts true, so all images begin selected.
     */
    private boolean[] selectedFlags;//已选中标记
    private boolean[] originalFlags;//原图标记
    private Button sendButton;//发送按钮
    private ImageView selectButton;//选中按钮
    private LinearLayout originalLayout;//原图布局按钮
    private ImageView originalButton;//原图按钮

    int screenWidth = 0;
    int screenHeight = 0;

    LoadingDialog loadingDialog;

    /**
     * paths is a copy of pathList, and selectedPaths starts as a full copy of paths but is
     * replaced by a fresh list on each select toggle.
     */
    private ArrayList paths;
    private ArrayList selectedPaths;
    List pathList;

    /**
     * Small thumbnails made in compressAndSend, cleared at the start of each run and returned
     * under "tempList".
     */
    ArrayList tempPaths = new ArrayList<>();

    /**
     * Base64 text, without line wrapping, of each compressed image, appended in compressAndSend.
     */
    ArrayList base64Images = new ArrayList<>();

    /**
     * Copies the intent's list so that toggling never changes it; for example, three paths give
     * selectedFlags {true, true, true}, originalFlags {false, false, false}, and a send label with
     * count 3.
     */
    private void initData() {
        pathList = new ArrayList<>();
        pathList = getIntent().getStringArrayListExtra("pathList");
        paths = new ArrayList(pathList);
        selectedPaths = new ArrayList(paths);

        pageCount = paths.size();

        selectedFlags = new boolean[paths.size()];
        originalFlags = new boolean[paths.size()];
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = true;
        }
        for (int i = 0; i < originalFlags.length; i++) {
            originalFlags[i] = false;
        }
    }


    /**
     * Inflates one page per path, loads the file through Glide, and gives the gesture images to
     * MyViewPager, so it must run after viewPager has been found.
     */
    private List createPageViews() {
        pageViews = new GestureImageView[pageCount];
        LayoutInflater inflater = LayoutInflater.from(this);

        List pageViews = new ArrayList();

        for (int i = 0; i < pageCount; i++) {

            View container = inflater.inflate(R.layout.web_image_item, null);

            GestureImageView image = (GestureImageView) container.findViewById(R.id.image);
            ProgressBar mLoad = (ProgressBar) container.findViewById(R.id.loading);

            // The qualified name is needed because the local list named pageViews hides the field.
            PreviewPictureActivity.this.pageViews[i] = image;

            Glide.with(getApplicationContext()).load("file://" + paths.get(i))
                    .into(image);

            pageViews.add(container);
        }

        viewPager.setGestureImages(PreviewPictureActivity.this.pageViews);

        return pageViews;
    }

    private void initViews() {

        originalLayout = (LinearLayout) findViewById(R.id.tx_yt);
        originalButton = (ImageView) findViewById(R.id.image_yt);
        // A false tag sends through compressAndSend until the original-size option is toggled on.
        originalButton.setTag(false);
        sendButton = (Button) findViewById(R.id.btn_sure);
        selectButton = (ImageView) findViewById(R.id.select_txt);
        viewPager = (MyViewPager) findViewById(R.id.web_image_viewpager);

        viewPager.setPageMargin(20);
        viewPager.setAdapter(new ImagePagerAdapter(createPageViews()));
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Syncs the checkbox icon with the selection flag of the page now shown.
                if (selectedFlags[viewPager.getCurrentItem()]) {
                    selectButton.setBackgroundResource(R.drawable.cb_on);
                } else {
                    selectButton.setBackgroundResource(R.drawable.cb_normal);
                }

                pageViews[i].reset();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // 发送图片
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, only a toast is shown and the activity stays open.
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    Toast.makeText(PreviewPictureActivity.this, getString(R.string.please_select_images_to_send), Toast.durationShort).show();
                } else {
                    // The tag is turned into a string and parsed, so only a tag of true returns
                    // the uncompressed paths under "pathsList".
                    if (Boolean.parseBoolean(originalButton.getTag() + "")) {
                        Intent intent = new Intent();
                        intent.putExtra("pathsList", selectedPaths);
                        setResult(2, intent);
                        finish();
                    } else {
                        compressAndSend();
                    }
                }
            }
        });

        updateSendButton();


        // 选中取消选中图片
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag of the current page, then updates the icon and rebuilds the
                // whole selection.
                selectedFlags[viewPager.getCurrentItem()] = !selectedFlags[viewPager.getCurrentItem()];

                if (selectedFlags[viewPager.getCurrentItem()]) {
                    selectButton.setBackgroundResource(R.drawable.cb_on);
                } else {
                    selectButton.setBackgroundResource(R.drawable.cb_normal);
                }

                // Rebuilt in pathList order from the flags; for example, flags {true, false, true}
                // keep paths 0 and 2 and the label shows 2.
                selectedPaths = new ArrayList<String>();

                for (int i = 0; i < selectedFlags.length; i++) {
                    if (selectedFlags[i]) {
                        selectedPaths.add((String) pathList.get(i));
                    }
                }
                updateSendButton();
            }
        });
        // 原图
        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button icon and the tag read by the send handler follow the flag of the page
                // that was toggled last.
                originalFlags[viewPager.getCurrentItem()] = !originalFlags[viewPager
                        .getCurrentItem()];

                if (originalFlags[viewPager.getCurrentItem()]) {
                    originalButton.setBackgroundResource(R.drawable.cb_on);
                    originalButton.setTag(true);
                } else {
                    originalButton.setBackgroundResource(R.drawable.cb_normal);
                    originalButton.setTag(false);
                }
            }
        });

    }

    private void updateSendButton() {
        // The format string receives the current size of selectedPaths as its count.
        sendButton.setText(String.format(getString(R.string.send_with_count), selectedPaths.size()));
    }

    /**
     * Shows a loading dialog, then on a new thread passes each selected file that still exists
     * through ThumbnailUtils twice, with 960 and 1024 * 200 (204800), then 320 and 1024 * 10
     * (10240), and finishes with result code 2.
     */
    private void compressAndSend() {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.please_wait));
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList pathsList = new ArrayList();
                tempPaths.clear();

                for (int i = 0; i < selectedPaths.size(); i++) {

                    String path = (String) selectedPaths.get(i);

                    File impf = new File(path);
                    // Missing files are skipped, so if three are selected and one was deleted, the
                    // result lists two.
                    if (impf.exists()) {
                        String compressPath = ThumbnailUtils.createNamedThumbnail(path, true, 960, 1024 * 200);
                        pathsList.add(compressPath);

                        // The small thumbnail is made from the compressed file, not from the
                        // original.
                        String tempFile = ThumbnailUtils.createThumbnail(compressPath, 320, 1024 * 10);
                        tempPaths.add(tempFile);

                        base64Images.add(Base64.encodeToString(FileUtils.readFileToBytes(new File(compressPath)), Base64.NO_WRAP));
                    }
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // The result is built only after the loop, so every entry in pathsList has a
                // matching entry in tempList.
                Intent intent = new Intent();
                intent.putExtra("pathsList", pathsList);
                intent.putExtra("tempList", tempPaths);
                setResult(2, intent);
                finish();
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_picture);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        // Must run before initViews, which reads paths, selectedPaths and the flag arrays.
        initData();

        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button returns the current selection under "paths", a different key
                // from the "pathsList" used by send, still with code 2.
                if (paths == null) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("paths", selectedPaths);
                    setResult(2, intent);
                    finish();
                }
            }
        });


        initViews();
    }


    @Override
    protected void onDestroy() {
        if (pageViews != null) {
            pageViews = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is handled here, the same way as the close
        // button, and returning true consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (paths == null) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("paths", selectedPaths);
                setResult(2, intent);
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Serves a fixed list of views built up front, and each view is its own key, so
     * isViewFromObject compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private final List items;

        public ImagePagerAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed and rebuild it whenever
            // the data set changes.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Adds the prebuilt view for this position at index 0 of the pager and returns that view
         * as its key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView((View) this.items.get(position), 0);
            return this.items.get(position);
        }

    }
}
