/*
 * Stores the card list answer as one JSON string in private SharedPreferences and works on it
 * there. deleteCacheData parses the string, drops one card and writes it back. searchCardList
 * parses it and matches a query against each card. The single instance holds only a Gson, so a
 * Context is passed on each call.
 */
package com.bramero.wechat.library_cardholder.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;
import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardRespBody;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the last card list the server gave (the 10011 answer body) on the device, so the list and
 * the address book's search work without the network.
 */
public class CardCacheDataMgr {

	private static final CardCacheDataMgr instance = new CardCacheDataMgr();
	private static final String KEY = "cards";
	private final Gson gson = new Gson();

	public static CardCacheDataMgr getInstance() {
		return instance;
	}

	private SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("card_holder_cache", Context.MODE_PRIVATE);
	}

	public void saveCacheData(Context ctx, String content) {
		// apply writes to disk in the background, while a read right after still sees the new
		// value.
		prefs(ctx).edit().putString(KEY, content).apply();
	}

	/** The cached list body, null when there is none. */
	public String pickCacheData(Context ctx) {
		return prefs(ctx).getString(KEY, null);
	}

	public void deleteCacheData(Context ctx, String cardId) {
		QryBusiCardRespBody body = cached(ctx);
		if (body == null || body.getItems() == null) {
			return;
		}
		for (Iterator<QryBusiCardItem> it = body.getItems().iterator(); it.hasNext(); ) {
			// Removes every item with that id, not only the first; cardId must not be null.
			if (cardId.equals(it.next().getBusiCardId())) {
				it.remove();
			}
		}
		// The whole body is written back, even when no card matched.
		saveCacheData(ctx, gson.toJson(body));
	}

	/** The cached cards whose name, spelling or one of whose numbers holds the query. */
	public List<CardModel> searchCardList(Context ctx, String query) {
		List<CardModel> result = new ArrayList<CardModel>();
		QryBusiCardRespBody body = cached(ctx);
		if (body == null || body.getItems() == null || query == null) {
			return result;
		}
		for (QryBusiCardItem item : body.getItems()) {
			// The spelling is compared with the lower-cased query, and the name and numbers with
			// the query as typed. For example, "Li" matches the spelling "lisi".
			if (contains(item.getName(), query) || contains(item.getSpell(), query.toLowerCase())
					|| contains(item.getTelNum1(), query) || contains(item.getTelNum2(), query)
					|| contains(item.getTelNum3(), query) || contains(item.getTelNum4(), query)
					|| contains(item.getTelNum5(), query)) {
				// Copies the item into a CardModel by a JSON round trip, so fields with the same
				// JSON names carry over.
				result.add(gson.fromJson(gson.toJson(item), CardModel.class));
			}
		}
		return result;
	}

	private static boolean contains(String s, String query) {
		return s != null && s.contains(query);
	}

	private QryBusiCardRespBody cached(Context ctx) {
		String content = pickCacheData(ctx);
		return content == null ? null : gson.fromJson(content, QryBusiCardRespBody.class);
	}
}
