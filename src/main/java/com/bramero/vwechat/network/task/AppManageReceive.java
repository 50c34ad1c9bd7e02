/*
 * Watches package install and removal broadcasts and matches each against apps registered earlier
 * through addApp. The waiting-app list and the filter are static, so all instances share them. For
 * a matching install, the app is queued with AppManageService. For either action, the entry's
 * callback runs and the entry is removed, so each addApp entry is answered at most once.
 */
package com.bramero.vwechat.network.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bramero.vwechat.entity.AppManageEntity;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地应用安装卸载变化接收
 */
public class AppManageReceive extends BroadcastReceiver {

	private final Context context;
	private static final List entities = new ArrayList();
	private static final IntentFilter intentFilter = new IntentFilter();

	static {
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry the package name in a package: URI, so without this scheme the
		// filter would match none of them.
		intentFilter.addDataScheme("package");
	}

	public AppManageReceive(Context context) {
		this.context = context;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		// The scheme-specific part of the package URI is the bare package name.
		String packageName = intent.getData().getSchemeSpecificPart();

		handlePackageEvent(packageName, intent.getAction());
    }

	private static synchronized void handlePackageEvent(String packageName, String action) {
		if (StringUtils.isNotEmpty(packageName)) {
			AppManageEntity entity = null;
			
			// Only the first entry with this package name is handled per broadcast. A second entry
			// for the same package waits for a later event.
			for (Iterator iterator = entities.iterator(); iterator.hasNext();) {
				AppManageEntity appManageEntity = (AppManageEntity) iterator.next();
				
				if (packageName.equals(appManageEntity.getmApp().getPackageName())) {
					entity = appManageEntity;
					break;
				}
			}
			
			if (entity != null) {
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
					AppManageService.getInstance().queueInstall(entity.getmApp());
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					// 卸载时不做额外处理
				}
				
				if (entity.getDataChanged() != null) {
					entity.getDataChanged().onDataChanged();
				}
				
				entities.remove(entity);
			}
		}
	}

	public void addApp(AppDTO appDTO, IDataChanged dataChanged) {
		if (appDTO != null) {
			AppManageEntity entity = new AppManageEntity();
			
			entity.setmApp(appDTO);
			entity.setDataChanged(dataChanged);
			
			entities.add(entity);
		}
	}

	/**
	 * Broadcasts reach handlePackageEvent only between register() and unregister(), which use the
	 * same stored context.
	 */
	public void register() {
		context.registerReceiver(AppManageReceive.this, intentFilter);
	}

	public void unregister() {
		context.unregisterReceiver(AppManageReceive.this);
	}
}
