/*
 * Starts the phone dialer for a search result. On click it takes the first phone of the entry at
 * the stored position in the adapter's number list and passes it to ApplicationUtils.openDialer.
 */
package com.zentezo.yellowpage.adapter;

import android.text.TextUtils;
import android.view.View;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.utils.ApplicationUtils;

/** 号码呼叫点击事件 */
class NumberCallListener implements View.OnClickListener {

	final SearchResultListAdapter adapter;
	final int position;

	NumberCallListener(final SearchResultListAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		try {
			// An entry with no phones makes get(0) throw, and the catch below only prints it, so
			// the tap does nothing.
			final String phone = adapter.numbers.get(position).getPhones().get(0).getPhone();

			// 检查手机号码是否为空
			if (!TextUtils.isEmpty(adapter.userPhone)) {
				ApplicationUtils.openDialer(adapter.context, phone);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
