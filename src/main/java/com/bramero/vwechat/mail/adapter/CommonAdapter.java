package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base adapter that inflates one layout per item and binds it through a view holder.
 */
public abstract class CommonAdapter extends BaseAdapter
{
    protected Context context;

    private int layoutResId;

    private LayoutInflater inflater;

    public CommonAdapter(Context context, int layoutResId)
    {
        super();
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.context = context;
    }

    /**
     * The view holder is used to store the inflated view, it uses the pattern to speed up the list performance
     */
    public abstract class BaseViewHolder
    {

        /**
         * when set and holder checking is enabled, the view is inflated anew instead of reused
         */
        protected boolean recyclable;

        public BaseViewHolder(View convertView)
        {
            // getView reads this tag back to reuse the holder, so every subclass holder must pass
            // in the row view it binds to.
            convertView.setTag(this);
        }

        /**
         * binds to the view based on the position
         *
         * @param position    the position in the list
         * @param convertView the common view the holds different views
         * @param parent      the parent view passed from listview
         */
        protected abstract void bind(int position, View convertView,
                                     ViewGroup parent);
    }

    /**
     * createViewHolder method should create the view holder for the inflated item view.
     *
     * @param convertView the convert view
     * @return BaseViewHolder view holder extends BaseViewHolder for your item.
     */
    public abstract BaseViewHolder createViewHolder(View convertView);

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    /**
     * Whether the holder's flag is checked before a convert view is reused
     *
     * @return boolean
     */
    protected boolean shouldRecycleHolder()
    {
        // False by default, so any non-null convert view is reused.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BaseViewHolder holder = null;
        // With holder checking on, a reused view whose holder is marked recyclable is dropped and
        // a new one inflated. Otherwise any non-null convert view is reused.
        if (shouldRecycleHolder())
        {
            // The convert view's tag must be a BaseViewHolder, or the cast throws.
            if (convertView == null
                    || ((BaseViewHolder) convertView.getTag()).recyclable)
            {
                convertView = inflater.inflate(this.layoutResId, null);
                holder = createViewHolder(convertView);
            }
            else
            {
                holder = (BaseViewHolder) convertView.getTag();
            }
        }
        else
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(this.layoutResId, null);
                holder = createViewHolder(convertView);
            }
            else
            {
                holder = (BaseViewHolder) convertView.getTag();
            }
        }
        // This runs for new and reused rows alike, so bind must set every view state it touches.
        holder.bind(position, convertView, parent);
        return convertView;
    }

}
