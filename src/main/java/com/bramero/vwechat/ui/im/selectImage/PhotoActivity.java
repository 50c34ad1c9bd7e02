/*
 * Runs a photo grid for one album passed in the "aibum" extra and keeps the choice in several
 * parallel lists plus each PhotoItem's select flag. The send button compresses the chosen paths in
 * the background and returns the compressed paths and thumbnails with result 1. The preview button
 * opens PreviewPictureActivity with request 2. Its result either rewrites the selection or is
 * forwarded to this activity's caller with result 2. Closing or pressing back returns result 1
 * with type "1".
 */
package com.bramero.vwechat.ui.im.selectImage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.selectImage.adapter.PhotoAdappter;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoItem;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.Toast;

import java.util.ArrayList;

public class PhotoActivity extends BaseActivity {

    private Button sureButton;

    private GridView gridView;
    private PhotoAdappter adapter;
    private PhotoAibum album;
    LoadingDialog loadingDialog;

    /**
     * Starts as the number of items already flagged in the album, and is adjusted by the toggle
     * branches of the click handler.
     */
    private int selectedCount = 0;
    /**
     * Holds PhotoItem objects; its size is the count shown on the send button and the cap of nine
     * is checked against it.
     */
    private final ArrayList selectedItems = new ArrayList();
    /**
     * Filled in the background with one thumbnail result per compressed photo and returned as
     * "tempList".
     */
    ArrayList thumbnails = new ArrayList();
    /**
     * Holds the original file paths in tap order; duplicates are blocked when adding. It is the
     * list that gets compressed or previewed.
     */
    private final ArrayList selectedPaths = new ArrayList();
    /**
     * Filled with the compressed file paths and returned as "pathsList".
     */
    private final ArrayList compressedPaths = new ArrayList();
    /**
     * Photo ids stored as strings, so removal matches by string equality.
     */
    private final ArrayList selectedIds = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoalbum_gridview);

        sureButton = (Button) findViewById(R.id.btn_sure);

        // The album is read from the extras, and the starting count reflects items already flagged
        // as selected.
        album = (PhotoAibum) getIntent().getExtras().get("aibum");
        for (int i = 0; i < album.getBitList().size(); i++) {
            if (album.getBitList().get(i).isSelect()) {
                selectedCount++;
            }
        }
        String title = getIntent().getStringExtra("title");
        gridView = (GridView) findViewById(R.id.photo_gridview);
        ((TextView) findViewById(R.id.txt_title)).setText(title);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setOnItemClickListener(itemClickListener);

        initListeners();

        initAdapter();
    }

    private void initAdapter() {
        adapter = new PhotoAdappter(this, album, null);
        gridView.setAdapter(adapter);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageView imageView_select = (ImageView) view.findViewById(R.id.photo_select);
            if (album.getBitList().size() > 9) {
                if (album.getBitList().get(9).getPath() != null) {
                    selectedPaths.remove(album.getBitList().get(position)
                            .getPath());
                    selectedIds.remove(album.getBitList().get(position)
                            .getPhotoID() + "");
                    selectedItems.remove(album.getBitList().get(
                            position));
                }
                imageView_select.setImageResource(R.drawable.cb_normal);
            }
            // With nine items already chosen, the tapped item is cleared either way. Tapping one
            // of the nine drops the size to 8 with no toast; tapping a tenth leaves the size at 9,
            // so the limit toast appears.
            if (selectedItems.size() == 9) {
                imageView_select.setImageResource(R.drawable.cb_normal);
                album.getBitList().get(position).setSelect(false);
                selectedPaths.remove(album.getBitList().get(position)
                        .getPath());
                selectedIds.remove(album.getBitList().get(position)
                        .getPhotoID() + "");
                selectedItems.remove(album.getBitList().get(position));
                if (selectedItems.size() >= 9) {
                    showToast("最多支持9张图片");
                }
                updateSendButton(album.getBitList().get(position), album.getBitList().get(
                        position).isSelect());
                return;
            } else if (album.getBitList().get(position).isSelect()) {
                imageView_select.setImageResource(R.drawable.cb_normal);
                album.getBitList().get(position).setSelect(false);
                selectedPaths.remove(album.getBitList().get(position)
                        .getPath());
                selectedIds.remove(album.getBitList().get(position)
                        .getPhotoID() + "");
                selectedItems.remove(album.getBitList().get(position));
                selectedCount--;
                updateSendButton(album.getBitList().get(position), album.getBitList().get(
                        position).isSelect());
                return;
            } else {
                imageView_select.setImageResource(R.drawable.cb_on);
                album.getBitList().get(position).setSelect(true);
                selectedIds.add(album.getBitList().get(position)
                        .getPhotoID() + "");
                if (!selectedPaths.contains(album.getBitList().get(
                        position).getPath())) {
                    selectedPaths.add(album.getBitList().get(position)
                            .getPath());
                }
                selectedItems.add(album.getBitList().get(position));
                selectedCount++;
                updateSendButton(album.getBitList().get(position), album.getBitList().get(
                        position).isSelect());
                return;
            }
        }

    };

    /**
     * Both branches set the same label, so the button always shows the current size of
     * selectedItems whatever isSelect is.
     */
    private void updateSendButton(PhotoItem photoItem, boolean isSelect) {
        if (isSelect) {
            sureButton.setText(getString(R.string.send_with_count, selectedItems.size()));
        } else {
            sureButton.setText(getString(R.string.send_with_count, selectedItems.size()));
        }
    }

    private void compressAndReturn(final int type) {
        // Cancels any dialog still showing, so only one loading dialog is ever visible.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = new LoadingDialog(PhotoActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Both output lists are cleared first, so repeated presses do not pile up results
                // from earlier runs.
                compressedPaths.clear();
                thumbnails.clear();
                for (int i = 0; i < selectedPaths.size(); i++) {
                    try {
                        // Each selected path is compressed, then a smaller thumbnail is made from
                        // the compressed file. A photo that throws NullPointerException in the
                        // first call adds nothing to either list, so the result can hold fewer
                        // entries than the selection.
                        String compressPicturePath = ThumbnailUtils.createNamedThumbnail(
                                ((String) selectedPaths.get(i)), true, 960, 200 * 1024);
                        compressedPaths.add(compressPicturePath);
                        thumbnails.add(ThumbnailUtils.createThumbnail(compressPicturePath, 320, 10 * 1024));

                    } catch (NullPointerException e) {
                        // 跳过无法处理的图片
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // Runs on the UI thread after the background work. Type 1 opens the preview with
                // the original paths; any other type, and the only shown caller passes 2, returns
                // the compressed data with result 1.
                if (type == 1) {
                    Intent intent = new Intent(PhotoActivity.this,
                            PreviewPictureActivity.class);
                    intent.putExtra("pathList", selectedPaths);
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("pathsList", compressedPaths);
                    intent.putExtra("tempList", thumbnails);
                    setResult(1, intent);
                    finish();
                }
            }
        }.execute();
    }

    void initListeners() {
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs at least one chosen path; otherwise the user gets a toast and
                // nothing is compressed.
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    Toast.makeText(PhotoActivity.this, "请选择要发送的图片",
                            Toast.durationShort).show();
                    return;
                }
                compressAndReturn(2);
            }
        });
        findViewById(R.id.btn_look).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedPaths == null || selectedPaths.size() == 0) {
                    Toast.makeText(PhotoActivity.this, "请选择要预览的图片",
                            Toast.durationShort).show();
                    return;
                }
                // The preview gets the uncompressed paths directly, without the background step
                // that send uses.
                Intent intent = new Intent(PhotoActivity.this,
                        PreviewPictureActivity.class);
                intent.putExtra("pathList", selectedPaths);
                startActivityForResult(intent, 2);
            }
        });
        findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "type" of "1" tells the caller the user went back without sending, which the
                // back key also reports.
                Intent intent = new Intent();
                intent.putExtra("type", "1"); // 返回界面
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A "paths" list means the preview changed the selection. Its absence means the preview
        // sent, and its data is passed on.
        if (requestCode == 2) {// 预览图片界面返回
            ArrayList<String> pathsList = data.getExtras().getStringArrayList(
                    "pathsList");
            ArrayList<String> paths = data.getExtras().getStringArrayList(
                    "paths");
            if (paths != null) {// 选中的状态改变
                selectedPaths.clear();
                selectedPaths.addAll(paths);
                // All flags are cleared first, then items whose path is in the returned list are
                // flagged again. This keeps selectedItems, the flags and the grid in line with the
                // preview.
                for (int i = 0; i < album.getBitList().size(); i++) {
                    selectedItems.remove(album.getBitList().get(i));
                    album.getBitList().get(i).setSelect(false);
                }
                for (int i = 0; i < album.getBitList().size(); i++) {
                    if (paths.contains(album.getBitList().get(i).getPath())) {
                        album.getBitList().get(i).setSelect(true);
                        selectedItems.add(album.getBitList().get(i));
                    }
                }
                sureButton.setText(getString(R.string.send_with_count, selectedItems.size()));
                adapter.notifyDataSetChanged();
            } else {// 发送返回
                Intent intent = new Intent();
                intent.putExtra("pathsList", pathsList);
                intent.putExtra("tempList", data.getStringExtra("tempList"));
                ArrayList<String> tempListByte = data.getExtras()
                        .getStringArrayList("tempListByte");
                intent.putExtra("tempListByte", tempListByte);
                setResult(2, intent);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed and returns type "1"; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("type", "1"); // 返回界面
            setResult(1, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
