/*
 * Loads a plugin class by its fixed name through StepManager's class loader, using the package and
 * path carried in the start intent. It then links the plugin and the host StepService both ways
 * and starts the plugin's onCreate.
 */
package cn.zendarel.shanpao.pedometerlib.core;

import android.content.Intent;

import cn.zendarel.shanpao.pedometerlib.StepManager;
import cn.zendarel.shanpao.pedometerlib.StepService;
import cn.zendarel.shanpao.pedometerlib.utils.PLog;

/**
 * 从插件apk中加载计步Service的实现，并与宿主StepService互相绑定
 */
public class ServiceProxyImpl {

    /**
     * 插件中计步Service实现的类名
     */
    private static final String PLUGIN_SERVICE_CLASS = "cn.zendarel.shanpao.pedometer.StepPluginService";

    private final StepService mProxyService;

    public ServiceProxyImpl(StepService proxyService) {
        mProxyService = proxyService;
    }

    /**
     * Failures are only logged; the host service then keeps answering with its defaults.
     */
    public void init(Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        String pluginPath = intent.getStringExtra("plugin_path");
        try {
            ClassLoader loader = StepManager.getInstance().getDexClassLoader(packageName, pluginPath);
            // newInstance needs a public no-argument constructor, and a class that isn't a
            // ServicePlugin fails the cast; either failure lands in the catch.
            ServicePlugin plugin = (ServicePlugin) loader.loadClass(PLUGIN_SERVICE_CLASS).newInstance();
            // Both links are set before onCreate, so the plugin already has its host when it
            // starts.
            plugin.attach(mProxyService);
            mProxyService.attach(plugin);
            plugin.onCreate();
        } catch (Exception e) {
            PLog.debug("load plugin failed: " + e);
        }
    }
}
