/*
 * Shows the attached files of the post screen as rows with an icon, name, size and a delete
 * button, and asks for confirmation before a deletion. getView binds each row from a FileBean in
 * the list given at construction and stores the row's position on the delete button. A click reads
 * that position back and opens a confirm dialog. Confirming edits the activity's selectedFiles and
 * previewFiles directly and then calls refreshFileList, so the activity owns the data that is
 * redrawn.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.bean.FileBean;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    /**
     * Untyped list whose elements are cast to FileBean in getView and showDeleteConfirm; any other
     * element type fails with a ClassCastException there.
     */
    private final ArrayList fileList;
    private final LayoutInflater inflater;
    private final PostTalkActivity activity;

    public FileListAdapter(PostTalkActivity activity, ArrayList fileList) {
        this.inflater = LayoutInflater.from(activity);
        this.fileList = fileList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_file, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_ic);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.fileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ib_del);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteConfirm((Integer) view.getTag());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileBean bean = (FileBean)fileList.get(position);
        String fileName = bean.getFileName();
        String fileSize = bean.getFileSize();
        int imgId = bean.getImgId();
        holder.fileName.setText(fileName);
        holder.fileSize.setText(fileSize);
        holder.icon.setImageResource(imgId);
        holder.deleteButton.setTag(position);
        return convertView;
    }

    /**
     * Builds a confirmation dialog titled with the delete string and showing the file's name.
     * Nothing changes until the positive button is pressed.
     */
    private void showDeleteConfirm(final int position) {
        String fileName = ((FileBean)fileList.get(position)).getFileName();
        AlertDialog.Builder Builder = new MyAlertDialog.Builder(activity);
        Builder.setTitle(R.string.delete_file_confirm);
        Builder.setMessage(fileName)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes by index (an int, so List.remove(int)), then rebuilds
                        // previewFiles from scratch with at most the first two remaining files.
                        // For example, removing index 0 of [a, b, c] leaves previewFiles [b, c].
                        activity.selectedFiles.remove(position);
                        activity.previewFiles.clear();
                        for(FileBean file : (ArrayList<FileBean>) activity.selectedFiles){
                            if(activity.previewFiles.size() < 2){
                                activity.previewFiles.add(file);
                            }
                        }
                        activity.refreshFileList();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        Dialog chatDeleteDialog = Builder.create();
        // The dialog is shown only while the activity is not finishing, and any exception from
        // show() is caught and printed, so a failed show never escapes the click handler.
        if (! activity.isFinishing()) {
            try {
                chatDeleteDialog.show();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView fileName;
        private TextView fileSize;
        private ImageView icon;
        private ImageButton deleteButton;
    }
}
