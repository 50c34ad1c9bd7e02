/*
 * Backs a list view of cards already sorted by letter. Each row shows the card's name and company,
 * and only the first row of each letter shows the letter header. Taps and long presses call back
 * into the main activity, which opens the card's details or deletes the card by id. The list is
 * kept by reference and must be in letter order for the headers to come out right.
 */
package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.view.DelCardDialog;

import java.util.List;

/**
 * The card list, in sections by letter: a tap opens the card, a long press offers to delete it.
 */
public class SortAdapter extends BaseAdapter {

	private final CardHolderMainActivity activity;
	private final List<CardModel> list;

	public SortAdapter(CardHolderMainActivity activity, List<CardModel> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CardModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The first position filed under the letter, -1 when there is none. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// Compares the letter's first char with the section as a char code, so section 'B'
			// (66) matches cards filed under "B".
			if (list.get(i).getSortLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused by the list, so every text, the header visibility and both listeners
			// are set again below; a reused row then shows no trace of its old card.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_card_sort, parent, false);
		}
		final CardModel card = list.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
		catalog.setText(card.getSortLetter());
		// Only the first row of a letter shows the header: in A, A, B, rows 0 and 2 show it and
		// row 1 hides it. The list is scanned from the start for every row drawn.
		catalog.setVisibility(position == getPositionForSection(card.getSortLetter().charAt(0)) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.tv_card_name)).setText(card.getName());
		((TextView) convertView.findViewById(R.id.tv_card_company)).setText(card.getCompany());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the row's position rather than the card itself.
				activity.gotoDetailActivity(position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final DelCardDialog dialog = DelCardDialog.getInstance(activity);
				dialog.buildDlg("删除名片", card.getName());
				dialog.setClearButtonClickListener(new DelCardDialog.ClearButtonClickListener() {
					@Override
					public void onClearClick() {
						dialog.dismiss();
						// Dismissed before the delete call; the card's id, not its position, tells
						// the activity which card to drop.
						activity.delCard(card.getBusiCardId());
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the tap listener doesn't also fire.
				return true;
			}
		});
		return convertView;
	}
}
