/*
 * Shows a list of image paths as thumbnails in an adapter view. getView reuses row views through a
 * ViewHolder and strips spaces from each path. It tags the ImageView with that path and shows the
 * bitmap from the app-wide imagesCache. On a cache miss it shows the "default_pic" placeholder and
 * starts a PictureAsync. That task loads and caches the image, and sets it only if the view's tag
 * still holds the same path, since rows are recycled while scrolling.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

import java.util.ArrayList;

/**
 * 工作圈查看
 */
public class WorkCirclePhotoAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads
     * whatever that list holds at the time of each call.
     */
    ArrayList<String> thumbImageUrls = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;

    public WorkCirclePhotoAdapter(Context context, ArrayList<String> thumbImageUrls) {
        this.context = context;
        this.thumbImageUrls = thumbImageUrls;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return thumbImageUrls.size();
    }

    @Override
    public Object getItem(int position) {

        return thumbImageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids follow list order and change when items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means a new row must be inflated and its holder stored as the tag;
        // otherwise the recycled row's holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.workcircle_photo_item, null);
            viewHolder.circlePictureImageView = (ImageView) convertView
                    .findViewById(R.id.circlePhoto_ImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String tempPath = this.thumbImageUrls.get(position);
        // Trims and then removes every space, for example " a b.jpg " becomes "ab.jpg"; this
        // cleaned string is both the cache key and the view tag.
        final String newPath = (tempPath != null) ? tempPath.trim().replaceAll(" ", "") : null;
        // The tag is set before any load starts, so a PictureAsync that finishes late can tell
        // whether this view now shows another path.
        viewHolder.circlePictureImageView.setTag(newPath);
        Bitmap bm = null;
        if (newPath != null && !"".equals(newPath)) {
            bm = VWeChatApplication.getInstance().imagesCache.get(newPath);
            if (bm == null) {
                bm = VWeChatApplication.getInstance().imagesCache.get("default_pic");
                synchronized (context) {
                    new PictureAsync(convertView).execute(newPath);
                }
            }
        } else {
            bm = VWeChatApplication.getInstance().imagesCache.get("default_pic");
        }
        // If even "default_pic" is not cached, the drawable resource is shown instead.
        if (bm != null) {
            viewHolder.circlePictureImageView.setImageBitmap(bm);
        } else {
            viewHolder.circlePictureImageView.setImageResource(R.drawable.im_pic_load);
        }

        return convertView;
    }

    /**
     * Scales the image at the given path with a size argument of 600 off the UI thread. It puts
     * the result in the shared cache, then shows it on the row view given at creation if that
     * view is still bound to the same path.
     */
    class PictureAsync extends AsyncTask<Object, Integer, Bitmap> {

        /**
         * This row view can be recycled for another position before the task ends, which is why
         * onPostExecute checks the tag.
         */
        private View view;
        private String imagePath;

        PictureAsync(View resultView) {
            this.view = resultView;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            imagePath = (String) params[0];
            Bitmap bm = com.rennodor.utils.ImageUtils.getBitmap(imagePath, 600, 600);
            // Stores the result under the same cleaned path that getView looks up, so later
            // scrolling finds it without reloading.
            VWeChatApplication.getInstance().imagesCache.put(imagePath, bm);
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                ImageView itemImg = (ImageView) view.findViewById(R.id.circlePhoto_ImageView);
                // Compares against the view's current tag, not the path at creation, so a stale
                // result never overwrites a recycled row.
                if (imagePath.equals(itemImg.getTag())) {
                    itemImg.setImageBitmap(result);
                }
            }
        }
    }

    public final class ViewHolder {

        public ImageView circlePictureImageView;
    }
}
