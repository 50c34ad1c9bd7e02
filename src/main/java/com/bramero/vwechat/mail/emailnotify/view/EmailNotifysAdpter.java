/*
 * Renders notification rows, choosing each layout from the entity's getProtrait value: 0 a plain
 * top row, 1 a mail row with name and avatar, 2 a bind prompt with a coloured clickable tail, 3 a
 * password-error prompt on the bind layout. The list is whatever setEntities received and is
 * shared with the presenter, so it changes without a new call here. Taps go to itemClickListener
 * and the delete entry of a long-press menu to longClickListener, both with the bound entity.
 */
package com.bramero.vwechat.mail.emailnotify.view;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.emailnotify.presenter.OnItemClickListener;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.util.List;

class EmailNotifysAdpter extends RecyclerView.Adapter {

	private List<ChatEntity> entities;

	private OnItemClickListener itemClickListener;

	private OnItemClickListener longClickListener;

	/**
	 * Keeps a reference to the caller's list and redraws every row.
	 */
	void setEntities(List<ChatEntity> entities) {
		this.entities = entities;
		this.notifyDataSetChanged();
	}

	void setItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChatEntity entity = entities.get(position);
		((BaseViewHolder) holder).bind(entity);
	}

	void setLongClickListener(OnItemClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	@Override
	public int getItemCount() {
		// Before setEntities the list is null and nothing is shown.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The type is read straight from the entity, so changing it (as ErroePasswordViewHolder
		// does) changes the layout chosen on the next bind.
		return entities.get(position).getProtrait();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		BaseViewHolder viewHolder = null;
		// Types 0 to 3 are handled; type 3 reuses the bind layout with different click behaviour.
		switch (viewType) {
		case 0:
			viewHolder = new TopWelecomViewHolder(LayoutInflater.from(
					parent.getContext()).inflate(R.layout.email_notifys_top,
					null));
			break;
		case 1:
			viewHolder = new EmailViewHolder(LayoutInflater.from(
					parent.getContext()).inflate(R.layout.email_notifys_item,
					null));
			break;
		case 2:
			viewHolder = new BindViewHolder(LayoutInflater.from(
					parent.getContext()).inflate(R.layout.email_notifys_bind,
					null));
			break;
		case 3:
			viewHolder = new ErroePasswordViewHolder(LayoutInflater.from(
					parent.getContext()).inflate(R.layout.email_notifys_bind,
					null));
			break;
		}
		return viewHolder;
	}

	private class TopWelecomViewHolder extends BaseViewHolder {
		TopWelecomViewHolder(View itemView) {
			super(itemView);
			contentView = (TextView) itemView.findViewById(R.id.content);
		}
	}

	/**
	 * Subclasses must assign contentView in their constructors, since bind writes to it and to the
	 * time view found here.
	 */
	private abstract class BaseViewHolder extends RecyclerView.ViewHolder
			implements View.OnLongClickListener {
		protected TextView contentView;
		private TextView timeView;
		protected ChatEntity entity;

		public BaseViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.time);
			View contentItem = itemView.findViewById(R.id.content);
			// Long press is attached to the view with id content, which in the mail row is not the
			// subject view used as contentView.
			contentItem.setOnLongClickListener(this);
		}

		public void bind(ChatEntity entity) {
			this.entity = entity;
			contentView.setText(entity.getContent());
			String displayTime = EmailNotifyUtilModel.getInstance().formatTime(
					entity.getTvInfoTime());
			timeView.setText(displayTime);
		}

		@Override
		public boolean onLongClick(final View v) {
			String[] items = {
					"删除"
			};
			new MyAlertDialog.Builder(v.getContext())
					.setCanceledOnTouchOutside(true)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								if (longClickListener != null) {
									longClickListener.onItemClick(null, entity);
								}
						}
					}).setCancelable(true).show();
			return true;
		}
	}

	private class EmailViewHolder extends BaseViewHolder implements View.OnClickListener {

		TextView nameView;

		ImageView headView;

		EmailViewHolder(View itemView) {
			super(itemView);
			// Both the whole row and its content view report taps, so either leads to the same
			// item click.
			itemView.setOnClickListener(this);
			itemView.findViewById(R.id.content).setOnClickListener(this);
			nameView = (TextView) itemView.findViewById(R.id.name);
			headView = (ImageView) itemView.findViewById(R.id.head);
			contentView = (TextView) itemView.findViewById(R.id.subject);
		}

		/**
		 * Avatar text: the first two characters of the name, or a fixed fallback when the name is
		 * empty. Example: a six-letter name gives its first two letters, while a one-letter name
		 * is used as it is.
		 */
		private String getShortName() {
			String temp = entity.getName();
			if (StringUtils.isNotEmpty(temp)) {
				if (temp.length() > 2) {
					temp = temp.substring(0, 2);
				}
			} else {
				temp = "未知";
			}
			return temp;
		}

		@Override
		public void bind(ChatEntity entity) {
			super.bind(entity);
			nameView.setText(entity.getName());
			DefaultHeadUtil.getInstance().setHead("5", getShortName(),
					headView);
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, entity);
			}
		}
	}

	private class ErroePasswordViewHolder extends TopWelecomViewHolder {

		ErroePasswordViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(ChatEntity entity) {
			super.bind(entity);
			String content = entity.getContent();
			int len = content.length();
			contentView.setText(content);

			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						// Rewrites the type to 2 before reporting, so the presenter handles it as
						// a bind row and opens login when the marker text is present.
						ErroePasswordViewHolder.this.entity.setProtrait(2);
						itemClickListener.onItemClick(v, ErroePasswordViewHolder.this.entity);
					}
				}
			});
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private class BindViewHolder extends TopWelecomViewHolder {

		BindViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(ChatEntity entity) {
			super.bind(entity);
			String content = entity.getContent();
			int len = content.length();
			SpannableString span = new SpannableString(content);
			ClickableSpan bind = new ClickableSpan() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, BindViewHolder.this.entity);
					}
				}
			};
			// The last four characters of the content become the link, and all three spans share
			// that range. Example: a 12-character content gets spans over indices 8 to 12.
			span.setSpan(bind, len - 4, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			UnderlineSpan noLine = new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					// Applied over the same range to turn the underline off.
					ds.setUnderlineText(false);
				}
			};
			span.setSpan(noLine, len - 4, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			final int certificeStep = contentView.getResources().getColor(R.color.certifice_step);
			ForegroundColorSpan color = new ForegroundColorSpan(certificeStep);
			span.setSpan(color, len - 4, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.setText(span);
			// LinkMovementMethod routes touches to the ClickableSpan; without it the span does not
			// receive clicks.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
