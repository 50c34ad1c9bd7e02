/*
 * Lists emails newest first, with sender, subject, date, unread and attachment markers, and a
 * check box that slides in during edit mode. setEmails sorts the incoming list, drops repeats and
 * refreshes. CommonAdapter.getView then inflates or reuses a row and calls ViewHolder.bind, which
 * fills the fields from getItem. bind either reveals the check box through showCheckBox or
 * retracts it through hideCheckBox, each moving the content layout by the width of the check-box
 * drawable. The check state is read from selectedEmails, and a highlighter, when set, is applied
 * to the sender and subject.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public class EmailAdapter extends CommonAdapter implements HighlighterResult
{
    /**
     * emails shown in the list
     */
    private ArrayList<EmailBean> emails;

    /**
     * emails currently selected
     */
    private ArrayList<EmailBean> selectedEmails;

    /**
     * whether edit mode is enabled
     */
    private boolean editMode;

    /**
     * Optional; while it is null, bind applies no highlighting.
     */
    private TextViewHighLightUtil highlighter;

    public EmailAdapter(Context context)
    {
        super(context, R.layout.email_item);
        initLists();
    }

    private void initLists()
    {
        emails = new ArrayList<>();
        selectedEmails = new ArrayList<>();
    }

    /**
     * Runs only in edit mode, when the box is not yet visible and the layout has no running
     * animation, so rebinding the same row does not restart it. The content slides right by the
     * intrinsic width of the unchecked drawable over 230 ms. Only when that ends does the box
     * become visible and fade in, and the layout animation is cleared so later calls can pass the
     * guard.
     */
    private void showCheckBox(final View layout, final View checkBox)
    {
        if (editMode && checkBox.getVisibility() != View.VISIBLE && layout.getAnimation() == null)
        {
            Animation translateAnimation = new TranslateAnimation(0, layout
                    .getResources().getDrawable(R.drawable.cx_check_off)
                    .getIntrinsicWidth(), 0, 0);
            translateAnimation.setDuration(230);
            translateAnimation.setAnimationListener(new Animation.AnimationListener()
            {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.startAnimation(AnimationUtils.loadAnimation(layout.getContext(),
                            R.anim.alpha_in));
                    layout.clearAnimation();
                }
            });
            layout.startAnimation(translateAnimation);
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View convertView)
    {
        return new ViewHolder(convertView);
    }

    @Override
    public int getCount()
    {
        return emails.size();
    }

    /**
     * Only delegates; inflation and holder reuse stay in CommonAdapter.getView.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        return super.getView(position, convertView, parent);
    }

    @Override
    public EmailBean getItem(int position)
    {
        return emails.get(position);
    }

    /**
     * Reverses showCheckBox in two chained stages: the box fades out and is set INVISIBLE so it
     * keeps its space, then the content slides left by the same drawable width over 230 ms and the
     * box becomes GONE. Skipped while either view is animating or when the box is already hidden.
     */
    public void hideCheckBox(final View contentLayout, final View selectBox)
    {
        if (selectBox.getVisibility() == View.VISIBLE
                && contentLayout.getAnimation() == null && selectBox.getAnimation() == null)
        {
            Animation alphaAnimation = AnimationUtils.loadAnimation(
                    contentLayout.getContext(), R.anim.alpha_out_230);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener()
            {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (selectBox.getVisibility() == View.VISIBLE)
                    {
                        selectBox.setVisibility(View.INVISIBLE);
                    }
                    Animation translateAnimation = new TranslateAnimation(0, -contentLayout
                            .getResources().getDrawable(R.drawable.cx_check_off)
                            .getIntrinsicWidth(), 0, 0);
                    translateAnimation.setDuration(230);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener()
                    {

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Only a box that is still INVISIBLE is collapsed, so one made visible
                            // again before this point keeps its state.
                            if (selectBox.getVisibility() == View.INVISIBLE)
                            {
                                selectBox.setVisibility(View.GONE);
                            }
                            contentLayout.clearAnimation();
                        }
                    });
                    contentLayout.startAnimation(translateAnimation);
                }
            });

            selectBox.startAnimation(alphaAnimation);
        }
    }

    /**
     * A null list is ignored and leaves the current emails in place, while an empty one clears
     * them; the caller's list is sorted and shortened in place.
     */
    public void setEmails(final ArrayList<EmailBean> lists)
    {
        if (lists == null)
        {
            return;
        }
        emails.clear();
        if (lists.isEmpty())
        {
            notifyDataSetChanged();
            return;
        }
        final List<EmailBean> repeatMailList = new ArrayList<>();
        // Sorts by time, newest first: with times 100 and 200, compare(100, 200) returns 1,
        // placing the 200 email first. Any pair compared during the sort with the same time,
        // subject and size has its left-hand email recorded as a repeat.
        Collections.sort(lists, new Comparator<EmailBean>()
        {
            @Override
            public int compare(EmailBean lhs, EmailBean rhs)
            {
                if (lhs.getTime() == rhs.getTime()
                        && lhs.getSubject().equals(rhs.getSubject())
                        && lhs.getSize() == rhs.getSize())
                {
                    repeatMailList.add(lhs);
                }
                return lhs.getTime() == rhs.getTime() ? 0
                        : (lhs.getTime() < rhs.getTime() ? 1 : -1);
            }
        });
        // Recorded repeats are removed from the sorted list with removeAll, which matches elements
        // by EmailBean.equals.
        if (repeatMailList.size() > 0)
        {
            lists.removeAll(repeatMailList);
        }

        //过滤掉重复的邮件
        emails.addAll(new LinkedHashSet<>(lists));

        notifyDataSetChanged();
    }

    public void setHighlighter(TextViewHighLightUtil highlighter)
    {
        this.highlighter = highlighter;
    }

    /**
     * A view holder of email item for better performance
     */
    class ViewHolder extends BaseViewHolder
    {

        private ImageView unreadIcon;

        private TextView senderView;

        private TextView subjectView;

        private ImageView attachmentIcon;

        private TextView dateView;
        private CheckedTextView selectBox;
        private ImageView topLine;
        private ImageView bottomLine;

        private RelativeLayout contentLayout;

        public ViewHolder(View convertView)
        {
            super(convertView);
            unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread);
            senderView = (TextView) convertView.findViewById(R.id.tv_send);
            subjectView = (TextView) convertView.findViewById(R.id.tv_subject);
            attachmentIcon = (ImageView) convertView.findViewById(R.id.tv_content);
            dateView = (TextView) convertView.findViewById(R.id.tv_date);
            selectBox = (CheckedTextView) convertView.findViewById(R.id.iv_select);
            topLine = (ImageView) convertView.findViewById(R.id.iv_line1);
            bottomLine = (ImageView) convertView.findViewById(R.id.iv_line2);
            contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void bind(int position, View convertView, ViewGroup parent)
        {
            // Writes a log line on every bind, so scrolling produces one entry per row shown.
            LogFileUtil.getInstance().writeLog("handler: setData");
            // The last row shows the top divider and hides the bottom one, and every other row
            // does the opposite; with three emails, only position 2 shows the top line.
            if(position==getCount()-1)
            {
                 topLine.setVisibility(View.VISIBLE);
                 bottomLine.setVisibility(View.GONE);
            }else
            {
                 topLine.setVisibility(View.GONE);
                 bottomLine.setVisibility(View.VISIBLE);
            }
            final EmailBean email = getItem(position);
            senderView.setText(convertView.getResources().getString(
                    R.string.tv_send, email.getFromName()));
            // Unread emails get the unread icon and a faux-bold sender; the else branch resets
            // both because recycled rows keep their previous state.
            if (email.isNews())
            {
                unreadIcon.setVisibility(View.VISIBLE);
                senderView.getPaint().setFakeBoldText(true);
            }
            else
            {
                unreadIcon.setVisibility(View.INVISIBLE);
                senderView.getPaint().setFakeBoldText(false);
            }

            // INVISIBLE keeps the icon's space, so the row layout stays the same whether or not an
            // email has attachments.
            if (email.hasAttachments())
            {
                attachmentIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                attachmentIcon.setVisibility(View.INVISIBLE);
            }

            subjectView.setText(convertView.getResources().getString(
                    R.string.tv_subject, email.getSubject()));
            dateView.setText(convertView.getResources().getString(
                    R.string.tv_time, email.getFormatDate()));
            // The check state comes from membership in selectedEmails, decided by
            // EmailBean.equals; outside edit mode the box is retracted, which does nothing if it
            // is already hidden.
            if (editMode)
            {
                selectBox.setChecked(selectedEmails.contains(email));
                showCheckBox(contentLayout, selectBox);
            }
            else
            {
                hideCheckBox(contentLayout, selectBox);
            }

            if(highlighter != null){
                highlighter.highlight(senderView);
                highlighter.highlight(subjectView);
            }
        }
    }
}
