/*
 * Loads bundled yellow-page data from app assets, parses it with IndexParser and stores the
 * results. findService reads the numbers asset on every call and parses the entry matching a
 * number. importNumbers prefers a JSON string saved in ConfigStore under the asset's file name and
 * falls back to the asset, then inserts the parsed numbers through NumberDao. importAreas reads
 * the province asset and the city asset and saves each parsed list to its store.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.db.CityDataStore;
import com.zentezo.yellowpage.db.ConfigStore;
import com.zentezo.yellowpage.db.NumberDao;
import com.zentezo.yellowpage.db.ProvinceDataStore;
import com.zentezo.yellowpage.parser.IndexParser;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitLocalData {
	private Context context;
	private IndexParser parser;

	public InitLocalData(Context context) {
		this.context = context;
		parser = new IndexParser();
	}
	/**
	 * 在本地查询服务
	 */
	public ServiceEntity findService(String number) {
		// This placeholder is replaced by whatever parseService returns, possibly null.
		ServiceEntity entity = new ServiceEntity();
		StringBuilder builder = new StringBuilder("");
		String resultJson = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets()
					.open("asp_yp_numbers.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			// readLine drops line breaks and the lines are joined with no separator, so the asset
			// must parse as one continuous string.
			while ((line = bufReader.readLine()) != null) {
				builder.append(line);
			}
			resultJson = builder.toString();
		} catch (Exception e) {
			// On a read failure resultJson stays null and is still passed to the parser.
			e.printStackTrace();
		}
		// This local parser shadows the field, and a new one is built on every call.
		IndexParser parser = new IndexParser();
		entity = parser.parseService(resultJson, number);
		return entity;

	}

	/**
	 * 初始化number至数据库
	 */
	public boolean importNumbers() {
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		StringBuilder builder = new StringBuilder("");
		InputStreamReader inputReader=null;
		String resultJson = null;
		try {
			// The cached value is keyed by the asset file name. A null or empty value falls
			// through to reading the asset.
			resultJson = ConfigStore.getInstance(context).getValue("asp_yp_numbers.txt");
			if (TextUtils.isEmpty(resultJson)) {
				inputReader = new InputStreamReader(context.getResources().getAssets().open("asp_yp_numbers.txt"));
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null) {
					builder.append(line);
				}
				resultJson = builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		list = new IndexParser().parseNumbers(resultJson, false);
		// Returns true only when at least one number was parsed and handed to insertNumbers. Null
		// or empty lists return false.
		if (list != null && list.size() > 0) {
			// Uses the application context from App rather than the constructor's context.
			NumberDao.getInstance(App.getContext()).insertNumbers(list);
			return true;
		}
		return false;
	}

	/**
	 * 初始化区域表
	 */
	public void importAreas(){
		StringBuilder builder = new StringBuilder("");
		StringBuilder provinceBuilder = new StringBuilder("");
		InputStreamReader inputReader;
		try {
			inputReader = new InputStreamReader(context.getResources()
					.getAssets().open("asp_yp_province.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				provinceBuilder.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the province asset fails to read, an empty string is parsed.
		ArrayList<ProvinceEntity> Provincelist = parser.parseProvinces(provinceBuilder.toString());
		// Saves only when more than one province was parsed: two or more are stored, a single
		// entry is skipped.
		if (Provincelist != null && Provincelist.size() > 1) {
			ProvinceDataStore.getInstance(App.getContext()).saveProvinces(Provincelist);
		}
		try {
			inputReader = new InputStreamReader(context.getResources()
					.getAssets().open("asp_yp_citys.txt"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Expects an object with a "pcs" array. Each element is re-serialized and parsed by
			// the static parseCities. A JSONException stops the remaining elements, but cities
			// saved earlier stay saved.
			JSONObject obj = new JSONObject(builder.toString());
			JSONArray arr =obj.getJSONArray("pcs");
			for (int i = 0; i < arr.length(); i++) {
				String cityJson = arr.getJSONObject(i).toString();
				ArrayList<CityEntity> citylist=IndexParser.parseCities(cityJson);
				// Same rule per element: a city list is stored only if it holds at least two
				// entries.
				if(citylist != null && citylist.size()>1){
					CityDataStore.getInstance(App.getContext()).saveCities(citylist) ;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
