/*
 * Shows a list of image URLs in a full-screen popup pager with a "current / total" counter.
 * getInstance must be called first: it stores the lists, start position and mode, and styles the
 * popup by app package. It then builds one ImageCommonLayout page per URL, and the adapter serves
 * these pages from a prebuilt list. Mode 1 can show a menu that downloads the current image on a
 * background thread into the shared save directory. Mode 2 hides the top bar and gives each page a
 * placeholder URL from the parallel temp list.
 */
package com.bramero.library_tbs.imagebrowse;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramero.library_tbs.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageBrowse implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager image_pager;
    private LinearLayout top;
    private TextView page_info;
    private LinearLayout h5_menu;

    private PopupWindow popupWindow;
    /**
     * Image URLs shown by the pager; getInstance replaces this list with the caller's list, and
     * its size sets the page count.
     */
    private List<String> mData = new ArrayList<>();
    /**
     * Placeholder URLs, used only in mode 2 and indexed in step with mData.
     */
    private List<String> tempData = new ArrayList<>();
    /**
     * Prebuilt page views, one per mData entry at the same index, created once in initView and
     * reused by the adapter.
     */
    private List<View> mViews = new ArrayList<>();
    private MyPagerAdater mAdapter;
    private int index = 0;
    /**
     * Only 1 and 2 are handled in the switches; any other value builds pages without loading any
     * image into them.
     */
    private int type; //控制从app本地加载图片，还是从h5传来的地址加载
    private Context context;

    private void initView(View view) {
        mAdapter = new MyPagerAdater();
        image_pager = view.findViewById(R.id.all_iamge);
        page_info = view.findViewById(R.id.page_info);
        top = view.findViewById(R.id.top);
        // Pads the top bar by the status bar height, except for one package; the cast requires the
        // context to be an Activity.
        if (!context.getPackageName().equals("com.bramero.shandong")) {
            top.setPadding(0, TitleBarUtils.getStatusHeight((Activity) context), 0, 0);
        }

        h5_menu = view.findViewById(R.id.h5_menu);
        switch (type) {
            case 1:
                // The save menu appears only when the app package equals a string resource, and it
                // saves whichever page is current at tap time.
                if (context.getPackageName().equals(context.getResources().getString(R.string.v_wechat))) {
                    h5_menu.setVisibility(View.VISIBLE);
                    h5_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveH5Img(mData.get(image_pager.getCurrentItem()));
                        }
                    });
                }
                break;
            case 2:
                h5_menu.setVisibility(View.INVISIBLE);
                top.setVisibility(View.GONE);
                break;
        }

        // In mode 2, tempData must be at least as long as mData, or the get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < mData.size(); i++) {
            ImageCommonLayout itemView = new ImageCommonLayout(context);//创建表单项界面对象
            mViews.add(itemView);
            switch (type) {
                case 1:
                    // An empty placeholder URL makes the page skip its placeholder image.
                    itemView.setViewData("", mData.get(i), popupWindow, type);
                    break;
                case 2:
                    itemView.setViewData(tempData.get(i), mData.get(i), popupWindow, type);
                    break;
            }
        }
        image_pager.setOnPageChangeListener(this);
        image_pager.setAdapter(mAdapter);
        view.findViewById(R.id.ll_cancel).setOnClickListener(this);
        // The counter is set directly for the start page, e.g. index 2 of 5 images shows "3 / 5".
        image_pager.setCurrentItem(index);
        setIndex(index);
        mAdapter.notifyDataSetChanged();
    }

    private void setIndex(int index) {
        // Converts the zero-based page position to one-based for display.
        page_info.setText((index + 1) + " / " + mData.size());
    }

    /**
     * 初始化界面
     */
    public PopupWindow getInstance(Context context, List<String> picarr, List<String> temparr, int index, int type) {
        // The lists are stored by reference, not copied; mViews is built from them once, so they
        // should not change after this call.
        this.context = context;
        this.mData = picarr;
        this.index = index;
        this.type = type;
        this.tempData = temparr;
        // Inflated without a parent; the popup's own MATCH_PARENT size makes the layout
        // full-screen.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.imagebrowse, null);

        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Colors the bars and the popup background per app package; other packages keep the
        // layout's own colors.
        if (context.getPackageName().equals(context.getResources().getString(R.string.v_wechat))) {
            layout.findViewById(R.id.top).setBackgroundColor(ContextCompat.getColor(context, R.color.color_5da8de));
            layout.findViewById(R.id.top_container).setBackgroundColor(ContextCompat.getColor(context, R.color.color_5da8de));
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.color_5da8de)));
        } else if (context.getPackageName().equals("com.wondertek.jttxl")) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.title_btn)));
        } else if (context.getPackageName().equals("com.bramero.shandong")) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.sd_status_bar)));
            layout.findViewById(R.id.top_container).setBackgroundColor(ContextCompat.getColor(context, R.color.sd_status_bar));
        }
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // Focusable lets the popup receive key events such as back while it is shown.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPreview_fade);
        popupWindow.update();
        layout.setFocusableInTouchMode(true);
        layout.setOnClickListener(this);
        // Views are wired only after the popup exists, because each page keeps a reference to it
        // for closing.
        initView(layout);
        return popupWindow;
    }

    /**
     * 下载图片并保存到相册目录
     */
    void loadImageFromUrl(String imageUrl) {
        // Each call makes a new single-thread executor; the Handler posts results back to the main
        // thread, where the toasts and the broadcast are made.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String fileName;
                if (imageUrl == null || imageUrl.length() == 0) {
                    fileName = "";
                } else {
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                }
                File fileDir = new File(ImageCommonLayout.picSavePath);
                if (!fileDir.exists()) {  //判断文件目录是否存在
                    fileDir.mkdirs();
                }
                final String imagePath = ImageCommonLayout.picSavePath + fileName;
                File file = new File(ImageCommonLayout.picSavePath, fileName);

                try {
                    // An empty or malformed URL throws here and goes to the catch block.
                    HttpURLConnection con = (HttpURLConnection) new URL(imageUrl).openConnection();
                    con.connect();
                    // Bytes are written straight to the final file name, so the catch block
                    // removes any partial file at that path.
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    InputStream inputStream = con.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    byte[] b = new byte[1024];
                    int len;
                    // Copies the response in 1 KB chunks until read returns -1 at the end of the
                    // stream.
                    while ((len = bis.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    bos.flush();
                    bos.close();
                    fos.flush();
                    fos.close();
                    inputStream.close();
                    bis.close();
                    con.disconnect();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(context, "图片已保存到" + imagePath);
                            // The media scan broadcast lets gallery apps index the new file.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(imagePath))));
                        }
                    });
                } catch (Exception e) {
                    Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
                    if (new File(ImageCommonLayout.picSavePath, fileName).exists()) {
                        new File(ImageCommonLayout.picSavePath, fileName).delete();
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(context, "图片保存失败");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_cancel) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the counter in step with swipes.
        setIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the prebuilt views; each view is also its own key object, which is why
     * isViewFromObject compares identities.
     */
    class MyPagerAdater extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but stays in mViews, so it can be reused when the page comes
            // back.
            container.removeView(mViews.get(position));

        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }

    public void saveH5Img(String filePath) {
        // The option labels are matched by their text in the click handler, so the two strings
        // must stay identical.
        final String[] svs = "保存图片;取消".split(";");
        MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(context);
        dialog.setItems(svs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (svs[which].equals("保存图片")) {
                    loadImageFromUrl(filePath);
                } else if (svs[which].equals("取消")) {
                    dialog.dismiss();
                }
            }
        });
        dialog.create().show();
    }
}
