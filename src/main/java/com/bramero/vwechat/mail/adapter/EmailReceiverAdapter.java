/*
 * Holds an editable list of contacts. In mode 0, each row shows an email address with a delete
 * icon; in mode 1, it shows a name plus address. addContact rejects matches and inserts new
 * contacts at the top. Tapping a row's delete icon collapses the row over 300 ms, then removes the
 * contact, refreshes and passes the remaining list to the deleteListener.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EmailReceiverAdapter extends CommonAdapter {

	/**
	 * Read only when a ViewHolder is constructed.
	 */
	private int mode = 0;// 列表展现模式。0--显示地址和删除按钮。1--显示姓名和地址
	private ArrayList<DailyContactBean> contacts;
	private deleteListener listener;

	public EmailReceiverAdapter(Context context) {
		super(context, R.layout.email_receiver_item);
		initContacts();
	}

	private void initContacts() {
		contacts = new ArrayList<DailyContactBean>();
	}

	@Override
	public BaseViewHolder createViewHolder(View view) {
		return new ViewHolder(view);
	}

	@Override
	protected boolean shouldRecycleHolder() {
		return true;
	}

	class ViewHolder extends BaseViewHolder {

		private TextView receiverView;
		private TextView nameView;
		private TextView receiver2View;
		private ImageView deleteView;
		private LinearLayout nameAddrLayout;

		public ViewHolder(View view) {
			super(view);
			nameAddrLayout = (LinearLayout) view.findViewById(R.id.ll_nameandadr);
			receiverView = (TextView) view.findViewById(R.id.tv_receiver);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			receiver2View = (TextView) view.findViewById(R.id.tv_receiver2);
			deleteView = (ImageView) view.findViewById(R.id.iv_delete);

			// Visibility is set only here, so a setMode call reaches only holders created
			// afterwards; values other than 0 or 1 keep the layout's defaults.
			if (mode == 0) {
				nameAddrLayout.setVisibility(View.GONE);
				receiver2View.setVisibility(View.VISIBLE);
				deleteView.setVisibility(View.VISIBLE);
			} else if (mode == 1) {
				nameAddrLayout.setVisibility(View.VISIBLE);
				receiver2View.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
			}
		}

		/**
		 * Shrinks the layout height linearly from the measured height: with 120 px and
		 * interpolatedTime 0.25 the height becomes 120 - 30 = 90. At exactly 1 the view is set
		 * GONE instead. willChangeBounds returning true marks the animation as changing layout.
		 */
		private void animateCollapse(final View parentView,
				AnimationListener listener) {
			final int currentHeight = parentView.getMeasuredHeight();
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime,
						Transformation transformation) {
					if (interpolatedTime == 1) {
						parentView.setVisibility(View.GONE);
					} else {
						parentView.getLayoutParams().height = currentHeight
								- (int) (currentHeight * interpolatedTime);
						parentView.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			if (listener != null) {
				animation.setAnimationListener(listener);
			}
			animation.setDuration(300);
			parentView.startAnimation(animation);
		}

		private void removeWithAnimation(final View view,
				final DailyContactBean contact) {
			animateCollapse(view, new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					contacts.remove(contact);
					// The holder is read from the row's tag and its recyclable flag set before the
					// list refresh.
					BaseViewHolder holder = (BaseViewHolder) view.getTag();
					holder.recyclable = true;
					EmailReceiverAdapter.this.notifyDataSetChanged();
					// The listener receives the adapter's backing list itself, not a copy.
					if (listener != null) {
						listener.onDelete(contacts);
					}
				}
			});
		}

		@Override
		protected void bind(int position, final View itemView, ViewGroup parent) {
			final DailyContactBean contact = getItem(position);

			nameView.setText(contact.getContactName());
			receiverView.setText(contact.getEmailAddr());
			receiver2View.setText(contact.getEmailAddr());
			deleteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeWithAnimation(itemView, contact);
				}
			});
		}
	}

	/**
	 * Rejects a contact that equals an existing one, or that shares both email address and phone
	 * number with one, and shows a toast in either case. Otherwise the contact goes to index 0, so
	 * the newest appears first.
	 */
	public void addContact(DailyContactBean contact) {
		if (contacts.contains(contact)) {
			Toast.makeText(context, "已经存在", Toast.LENGTH_LONG).show();
			return;
		}
		if (contacts.size() > 0) {
			Iterator<DailyContactBean> iterator = contacts.iterator();
			while (iterator.hasNext()) {
				DailyContactBean next = iterator.next();
				if (contact.getEmailAddr().equals(next.getEmailAddr())
						&& contact.getTelNum().equals(next.getTelNum())) {
					Toast.makeText(context, "已经存在", Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		contacts.add(0, contact);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public DailyContactBean getItem(int position) {
		return contacts.get(position);
	}

	/**
	 * Returns the backing list itself; edits made through it do not call notifyDataSetChanged.
	 */
	public ArrayList<DailyContactBean> getContacts() {
		return contacts;
	}

	/**
	 * 设置列表展现模式
	 * 
	 * @param mode
	 *            <p>
	 *            0:显示地址和删除按钮
	 *            <p>
	 *            1:显示姓名和地址
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 设置删除监听器
	 * 
	 * @param listener
	 */
	public void setDeleteListener(deleteListener listener) {
		this.listener = listener;
	}

	/**
	 * 删除contact回调.
	 */
	public interface deleteListener {

		public void onDelete(ArrayList<DailyContactBean> contacts);
	}

	/**
	 * Replaces every row with the given list's elements, copied into the adapter's own list.
	 */
	public void setContacts(List<DailyContactBean> contacts) {
		this.contacts.clear();
		this.contacts.addAll(contacts);
		notifyDataSetChanged();
	}
}
