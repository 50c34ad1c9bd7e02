/*
 * Builds the emoji picker panel of an activity and inserts the chosen emoji into an EditText. The
 * constructor finds the panel views in the activity layout, copies the keys of the application's
 * face map into faceNames, and creates five seven-column grid pages. It places those pages in a
 * JazzyViewPager with a page indicator that keeps currentPage up to date. Tapping a cell either
 * deletes backwards (the cell at BASICFACE_NUM) or turns the page and cell into a face index,
 * decodes that resource, scales it and inserts the emoji text carrying an ImageSpan. show and hide
 * only change the panel's visibility.
 */
package com.bramero.vwechat.util.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import androidx.viewpager.widget.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.GridViewFaceAdapter;
import com.bramero.vwechat.adapter.ViewPagerAdapter;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.JazzyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FaceView {
    Activity activity;
    EditText editText;
    RelativeLayout faceLayout;
    HorizontalScrollView faceTabLayout;
    SharePreferenceUtil preferenceUtil;
    JazzyViewPager viewPager;
    /**
     * Set by the indicator's page listener and used to turn a cell position into a face index.
     */
    int currentPage = 0;
    /**
     * Face names in the key iteration order of the face map at construction time.
     */
    List<String> faceNames;

    public FaceView(final Activity activity, final EditText editText) {
        this.activity = activity;
        this.editText = editText;
        this.preferenceUtil = VWeChatApplication.getInstance().getSpUtil();
        faceLayout = (RelativeLayout) activity.findViewById(R.id.facelayout);

        // Only MsgDetailActivity gets the tab strip; for any other activity faceTabLayout stays
        // null, and show guards it with the same type check.
        if (activity instanceof MsgDetailActivity) {
            faceTabLayout = (HorizontalScrollView) activity.findViewById(R.id.faceTabLayout);
        }

        viewPager = (JazzyViewPager) activity.findViewById(R.id.tabpager);
        List<View> itemLists = new ArrayList<View>();
        Set<String> mFaceMap = VWeChatApplication.getInstance().getmFaceMap().keySet();
        faceNames = new ArrayList<>();
        faceNames.addAll(mFaceMap);
        // number of face pages
        for (int i = 0; i < 5; i++) {
            // Each page gets its own grid, built for page numbers 0 to 4.
            itemLists.add(createFaceGrid(i));
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(itemLists, viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
        // The stored preference is used as an index into transitionEffects, so it must lie from 0
        // to 11.
        viewPager.setTransitionEffect(transitionEffects[preferenceUtil.getFaceEffects()]);
        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        adapter.notifyDataSetChanged();
        // Page changes are observed through the indicator, which keeps currentPage equal to the
        // page on screen.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void hide() {
        faceLayout.setVisibility(View.GONE);
    }

    public void hideFacePanel() {
        hide();
    }

    public void showFacePanel() {
        show();
    }

    public void show() {
        faceLayout.setVisibility(View.VISIBLE);
        if (activity instanceof MsgDetailActivity) {
            faceTabLayout.setVisibility(View.GONE);
        }
    }

    public GridView createFaceGrid(int position) {
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(7);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setCacheColorHint(0);
        gridView.setHorizontalSpacing(1);
        gridView.setVerticalSpacing(10);
        gridView.setScrollbarFadingEnabled(false);
        gridView.setFastScrollEnabled(false);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        gridView.setGravity(Gravity.CENTER);
        GridViewFaceAdapter gFaceAdapter = new GridViewFaceAdapter(activity, position);
        gridView.setAdapter(gFaceAdapter);
        // Consumes move events so the grid does not scroll its own content.
        gridView.setOnTouchListener(createTouchListener());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 删除字符
                int DEFAULT_IMAGE_SIZE = 38;
                // The cell at position BASICFACE_NUM acts as a delete key; the cells before it are
                // faces.
                if (position == VWeChatApplication.getInstance().BASICFACE_NUM) {
                    try {
                        int cursor = editText.getSelectionStart();
                        String editStr = editText.getText().toString();

                        if (cursor > 0) {
                            // If the character before the cursor is ']', the code deletes back to
                            // the nearest '[' so a whole emoji code goes at once; for "hi[smile]"
                            // with the cursor at 9, it deletes 2 to 9 and leaves "hi". If no '['
                            // comes before, lastIndexOf returns -1, delete throws, and the catch
                            // leaves the text as it was.
                            if ("]".equals(editStr.substring(cursor - 1, cursor))) {
                                int start = editStr.lastIndexOf("[", cursor - 1);
                                editText.getText().delete(start, cursor);
                            } else {
                                editText.getText().delete(cursor - 1, cursor);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The face index is page times BASICFACE_NUM plus the cell; for example, with
                    // BASICFACE_NUM 20, page 2 and cell 3 give 43.
                    int index = currentPage * VWeChatApplication.getInstance().BASICFACE_NUM + position;
                    // Reads the resource id at the same index from the map's values, relying on
                    // keys and values iterating in matching order so the bitmap and
                    // faceNames.get(index) belong together.
                    Bitmap bitmap = BitmapFactoryInstrumentation.decodeResource(activity.getResources(),
                            (int) VWeChatApplication.getInstance().getmFaceMap().values().toArray()[index]);

                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getHeight();
                        try {
                            DisplayMetrics metrics = new DisplayMetrics();
                            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int screenWidth = metrics.heightPixels;
                            // The size comes from the display height in pixels: below 1200 keeps
                            // 38, 1201 to 1899 gives 45, and exactly 1200 or 1900 and above gives
                            // 65. If the metrics cannot be read, the catch keeps 38.
                            if (screenWidth >= 1200) {
                                if (screenWidth > 1200 && screenWidth < 1900) {
                                    DEFAULT_IMAGE_SIZE = 45;
                                } else {
                                    DEFAULT_IMAGE_SIZE = 65;
                                }
                            }
                        } catch (Exception e) {

                        }

                        int newHeight = DEFAULT_IMAGE_SIZE;
                        int newWidth = DEFAULT_IMAGE_SIZE;
                        // The scale factors map the source to a square of DEFAULT_IMAGE_SIZE
                        // pixels; for example, a 76-pixel source at size 38 gives 0.5.
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(heightScale, widthScale);
                        // 得到新的图片
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(activity, newBitmap);
                        // The name must contain a bracketed code, because the span covers from its
                        // first '[' to its first ']'. The emoji is added only while the whole text
                        // stays within 500 characters; otherwise the tap inserts nothing.
                        String emojiStr = faceNames.get(index);

                        // 对这段文本自动添加ImageSpan显示表情
                        if (editText.getText().toString().length() + emojiStr.length() <= 500) {
                            SpannableString spannableString = new SpannableString(emojiStr);
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Inserted at the start of the selection, so the emoji lands at the
                            // cursor without replacing selected text.
                            editText.getText().insert(editText.getSelectionStart(), spannableString);
                        }
                    } else {
                        // When the resource does not decode, the name is inserted as plain text at
                        // the cursor, and the cursor is moved past it.
                        String str = editText.getText().toString();
                        int location = editText.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(str);
                        stringBuilder.insert(location, faceNames.get(index));
                        editText.setText(stringBuilder.toString());
                        editText.setSelection(location + faceNames.get(index).length());
                    }
                }
            }

        });
        return gridView;
    }

    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                // Returning false for every other action lets taps reach the grid's own handling,
                // so item clicks still fire.
                return false;
            }
        };
    }

    /**
     * Indexed by the saved face-effect preference. Field initialisers run before the constructor
     * body, so the lookup in the constructor sees this array filled.
     */
    JazzyViewPager.TransitionEffect[] transitionEffects = new JazzyViewPager.TransitionEffect[]{
            JazzyViewPager.TransitionEffect.Standard,
            JazzyViewPager.TransitionEffect.Tablet,
            JazzyViewPager.TransitionEffect.CubeIn,
            JazzyViewPager.TransitionEffect.CubeOut,
            JazzyViewPager.TransitionEffect.FlipVertical,
            JazzyViewPager.TransitionEffect.FlipHorizontal,
            JazzyViewPager.TransitionEffect.Stack,
            JazzyViewPager.TransitionEffect.ZoomIn,
            JazzyViewPager.TransitionEffect.ZoomOut,
            JazzyViewPager.TransitionEffect.RotateUp,
            JazzyViewPager.TransitionEffect.RotateDown,
            JazzyViewPager.TransitionEffect.Accordion};
}
