/*
 * Backs the outbox email list with the same row layout as the draft list. setEmails sorts an
 * incoming list newest first, removes the entries recorded during the sort and copies the rest
 * into the adapter's own list before refreshing. The inner ViewHolder fills subject, size and
 * date, picks a divider by position, and sets the check image from selectedIds. In select mode,
 * bind calls animateShowCheck to slide the row and reveal the check; otherwise animateHideCheck
 * fades and collapses it. An optional highlighter then marks matches in the subject.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.HighlighterResult;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.bean.EmailBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmailOutBookAdapter extends CommonAdapter implements HighlighterResult {

	private Object lock = new Object();
	/**
	 * Owned by the adapter and refilled by setEmails; getCount and getItem read it directly.
	 */
	private ArrayList<EmailBean> emails;
	/**
	 * IDs compared against each row's message ID to choose the checked or unchecked image.
	 */
	private Set<String> selectedIds;
	private boolean selectMode;
	private TextViewHighLightUtil highlighter;

	public EmailOutBookAdapter(Context context) {
		super(context, R.layout.email_out_book_item);
		initData();
	}

	private void initData() {
		emails = new ArrayList<EmailBean>();
		selectedIds = new HashSet<String>();
	}

	/**
	 * Two steps chained by a listener: the row translates right by the unchecked drawable's
	 * intrinsic width for 230 ms, then the check is made VISIBLE and faded in. Nothing starts
	 * while the row already has an animation, so rebinding mid-slide is harmless.
	 */
	private void animateShowCheck(final View row, final View checkView) {
		if (selectMode && checkView.getVisibility() != View.VISIBLE) {
			if (row.getAnimation() == null) {
				Animation moveAnim = new TranslateAnimation(0, row
						.getResources().getDrawable(R.drawable.cx_check_off)
						.getIntrinsicWidth(), 0, 0);
				moveAnim.setDuration(230);
				moveAnim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						checkView.setVisibility(View.VISIBLE);
						checkView.startAnimation(AnimationUtils.loadAnimation(
								row.getContext(), R.anim.alpha_in));
						// Clearing sets getAnimation() back to null, which both animate methods
						// require before starting a new sequence.
						row.clearAnimation();
					}
				});
				row.startAnimation(moveAnim);
			}
		}
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new ViewHolder(view);
	}

	class ViewHolder extends BaseViewHolder {

		private TextView subjectView;
		private TextView contentView;
		private TextView dateView;
		private ImageView selectView;
		private ImageView line1View;
		private ImageView line2View;
		private RelativeLayout contentLayout;

		public ViewHolder(View view) {
			super(view);
			subjectView = (TextView) view.findViewById(R.id.tv_subject);
			contentView = (TextView) view.findViewById(R.id.tv_content);
			dateView = (TextView) view.findViewById(R.id.tv_date);
			selectView = (ImageView) view.findViewById(R.id.iv_select);
			line1View = (ImageView) view.findViewById(R.id.iv_line1);
			line2View = (ImageView) view.findViewById(R.id.iv_line2);
			contentLayout=(RelativeLayout)view.findViewById(R.id.rl_content);
		}

		@Override
		protected void bind(int position, View view, ViewGroup parent) {
			// Divider choice: the final row shows line1 only, and all other rows show line2 only.
			if (position == getCount() - 1) {
				line1View.setVisibility(View.VISIBLE);
				line2View.setVisibility(View.GONE);
			} else {
				line1View.setVisibility(View.GONE);
				line2View.setVisibility(View.VISIBLE);
			}
			EmailBean eb = getItem(position);
			// isNews picks black or gray for the size line, while the date always gets the same
			// color.
			if (eb.isNews()) {
				contentView
						.setTextColor(view.getResources().getColor(R.color.color_black));
				dateView.setTextColor(view.getResources().getColor(
						R.color.color_4f94cd));
			} else {
				contentView
						.setTextColor(view.getResources().getColor(R.color.gray));
				dateView.setTextColor(view.getResources().getColor(
						R.color.color_4f94cd));
			}
			boolean hasAttachments = eb.hasAttachments();
			if (hasAttachments) {
				contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.detail_attacted, 0);
			} else {
				contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			subjectView.setText(view.getResources().getString(R.string.tv_subject,
					eb.getSubject()));
			// Size -1 prints the fixed placeholder instead of calling getFormatSize.
			if (-1 == eb.getSize()) {
				contentView.setText(view.getResources().getString(R.string.tv_size,
						"未知"));
			} else {
				contentView.setText(view.getResources().getString(R.string.tv_size,
						eb.getFormatSize()));
			}
			dateView.setText(view.getResources().getString(R.string.tv_time,
					eb.getFormatDate()));
			// The image is chosen before animating so the fade-in shows the right state; outside
			// select mode, animateHideCheck returns early unless the check is visible.
			if (selectMode) {
				// 显示
				selectView.setImageResource(selectedIds.contains(eb
						.getMessageID()) ? R.drawable.cx_check_on
						: R.drawable.cx_check_off);
				animateShowCheck(contentLayout, selectView);
			} else {
				animateHideCheck(contentLayout, selectView);
			}
			if (EmailOutBookAdapter.this.highlighter != null) {
				highlighter.highlight(subjectView);
			}
		}
	}

	/**
	 * Hides the check in order: fade with alpha_out_230, mark INVISIBLE, slide the row left by the
	 * drawable width, then mark GONE. It runs only when the check is visible and neither view is
	 * animating, so repeated binds start one sequence at most.
	 */
	public void animateHideCheck(final View row, final View checkView) {
		// 只有显示的时候才能取消
		if (checkView.getVisibility() == View.VISIBLE) {
			if (row.getAnimation() == null && checkView.getAnimation() == null) {
				Animation alphaAnim = AnimationUtils.loadAnimation(
						row.getContext(), R.anim.alpha_out_230);
				alphaAnim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (checkView.getVisibility() == View.VISIBLE) {
							checkView.setVisibility(View.INVISIBLE);
						}
						Animation moveAnim = new TranslateAnimation(0, -row
								.getResources()
								.getDrawable(R.drawable.cx_check_off)
								.getIntrinsicWidth(), 0, 0);
						moveAnim.setDuration(230);
						moveAnim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// GONE is applied only if the check is still INVISIBLE, leaving a
								// check that was shown again in between untouched.
								if (checkView.getVisibility() == View.INVISIBLE) {
									checkView.setVisibility(View.GONE);
								}
								row.clearAnimation();
							}
						});
						row.startAnimation(moveAnim);
					}
				});
				checkView.startAnimation(alphaAnim);
			}
		}
	}

	@Override
	public int getCount() {
		return emails.size();
	}

	@Override
	public EmailBean getItem(int position) {
		return emails.get(position);
	}

	/**
	 * Null input is ignored, and empty input clears the rows and refreshes. Non-empty input is
	 * sorted and trimmed in place, which alters the caller's list.
	 */
	public void setEmails(ArrayList<EmailBean> emails) {
		if (emails == null) {
			return;
		}

		this.emails.clear();
		if (emails.isEmpty()) {
			notifyDataSetChanged();
			return;
		}
		final List<EmailBean> check = new ArrayList<EmailBean>();
		// Descending by time: comparing times 300 and 500 returns 1, placing 500 first. Equal
		// times return 0, and the stable sort keeps them in input order.
		Collections.sort(emails, new Comparator<EmailBean>() {

			@Override
			public int compare(EmailBean email1, EmailBean email2) {

				// Records the first entry of any compared pair with the same time, subject and
				// size; the same pair can be recorded more than once.
				if (email1.getTime() == email2.getTime()
						&& email1.getSubject().equals(email2.getSubject())
						&& email1.getSize() == email2.getSize()) {
					check.add(email1);
				}
				if (email1.getTime() == email2.getTime()) {
					return 0;
				}
				return email1.getTime() < email2.getTime() ? 1 : -1;
			}

		});
		if (check.size() > 0) {
			// Every element equal to a recorded entry is removed before the copy into the adapter.
			emails.removeAll(check);
		}
		this.emails.addAll(emails);
		notifyDataSetChanged();
	}

	public void setHighlighter(TextViewHighLightUtil highlighter) {
		this.highlighter = highlighter;
	}

}
