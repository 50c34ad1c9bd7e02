/*
 * Picks the mail server settings for an address from up to three sources: the settings
 * MailConfigModel has stored, then a built-in six-entry resource array for a few known domains,
 * then generated imap./smtp. hosts on ports 993 and 465 with SSL. It also keeps its own
 * SharedPreferences file holding per-domain settings as JSON, a JSON host list merged with the
 * mail_host_list resource, and a set of mail history entries. All callers share the single eagerly
 * created instance.
 */
package com.bramero.vwechat.mail.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 邮箱默认配置管理类
 */
public class MailDefaultConfigModel {

    private static final MailDefaultConfigModel INSTANCE = new MailDefaultConfigModel();

    public static MailDefaultConfigModel getInstance() {
        return INSTANCE;
    }

    /**
     * 按域名生成默认配置
     */
    private MailConfig buildDefaultConfig(String domain) {
        MailConfig config = new MailConfig();
        config.setReceiveadderss("imap." + domain);
        config.setReceiveport("993");
        config.setReceivessl(1);
        config.setSmtpaddress("smtp." + domain);
        config.setSmtpport("465");
        config.setSmtpssl(1);
        return config;
    }

    /**
     * 获取内置配置
     *
     * @return 0表示没有内置配置，非0表示int型的内置文本配置
     */
    private int getDomainArrayResId(String domain) {
        // Matching is exact and case-sensitive, so an address ending in "QQ.com" gets 0.
        switch (domain) {
            case "rennodor.com.cn":
                return R.array.mail_roya;
            case "163.com":
                return R.array.mail_163;
            case "126.com":
                return R.array.mail_126;
            case "139.com":
                return R.array.mail_139;
            case "sina.com":
                return R.array.mail_sina;
            case "qq.com":
                return R.array.mail_qq;
            default:
                return 0;
        }
    }

    /**
     * 加载内置默认策略
     */
    private MailConfig loadConfigFromArray(int resId) {
        if (resId <= 0) {
            return null;
        }
        String[] ary = VWeChatApplication.getApplication().getResources().getStringArray(resId);
        if (ary.length == 6) {
            MailConfig config = new MailConfig();
            // 接收信息
            config.setReceiveadderss(ary[0]);
            config.setReceiveport(ary[1]);
            try {
                config.setReceivessl(Integer.valueOf(ary[2]));
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().logException(e);
            }
            // 发送信息
            config.setSmtpaddress(ary[3]);
            config.setSmtpport(ary[4]);
            try {
                config.setSmtpssl(Integer.valueOf(ary[5]));
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().logException(e);
            }
            return config;
        }
        return null;
    }

    private SharedPreferences getPreferences() {
        // Unlike MailConfigModel, getLN is appended before checkToOle is applied, so the two
        // classes use separate files.
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(
                        getClass().getName() + LoginUtil.getLN()),
                Context.MODE_PRIVATE);
    }

    /**
     * 加入历史记录
     */
    public void addMailHistory(String value) {
        SharedPreferences prefrences = getPreferences();
        Set<String> set = prefrences.getStringSet("mail_history", null);
        if (set == null)
            set = new LinkedHashSet<>();
        else
            set = new LinkedHashSet<>(set);// 不能直接修改getStringSet返回的实例
        // Adding a value that is already present changes nothing.
        set.add(value);
        prefrences.edit().putStringSet("mail_history", set).apply();
    }

    /**
     * 添加域名到主机列表
     */
    void addHostToList(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        List<String> list = getHostList();
        String host = String.format("@%s", extractDomain(name));
        //已经在列表里了，不需要加入
        if (list != null && list.contains(host)) {
            return;
        }
        if (list == null)
            list = new ArrayList<>();
        list.add(host);
        // saveHostList also merges in the resource hosts before writing.
        saveHostList(list);
    }

    public Set<String> getMailHistory() {
        return getPreferences().getStringSet("mail_history", null);
    }

    public String extractDomain(String value) {
        if (value == null || !value.contains("@"))
            return value;
        // The limit -1 keeps trailing empty parts, so "a@" gives "" and not an index error. With
        // several "@", only the part between the first and second is returned: "a@b@c" gives "b".
        String[] sz = value.split("@", -1);
        return sz[1];
    }

    /**
     * 获取主机列表
     */
    public List<String> getHostList() {
        List<String> list;
        String s = getPreferences().getString("host_list_key", null);
        if (s == null) {
            list = new ArrayList<>();
            // saveHostList adds the resource hosts into this same list object, so even the first
            // call returns them.
            saveHostList(list);
        } else {
            list = JSON.parseArray(s, String.class);
        }
        return list;
    }

    /**
     * 根据邮箱名字获取配置
     */
    public MailConfig getMailConfig(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        MailConfig config = MailConfigModel.getMailConfig();
        if (!StringUtils.isNotEmpty(config.getReceiveport()) || !StringUtils.isNotEmpty(config.getSmtpport())) {// 如果为空，再做处理
            String domain = extractDomain(name);
            int arryid = 0;
            int strategyid = 2;
            if (StringUtils.isEmpty(config.getReceiveport()) || StringUtils.isEmpty(config.getSmtpport())) {// 存储的配置信息为空的情况
                // 获取内置配置策略
                arryid = getDomainArrayResId(domain);
                strategyid = 3;
                config = loadConfigFromArray(arryid);
                if (config != null) {// 获取内置配置成功
                    config.setMaildomain(domain);
                    saveConfig(config);
                }
            }
            // A domain without built-in settings, or a built-in array with an empty port, gets the
            // generated default (strategy 0).
            if (config == null || StringUtils.isEmpty(config.getReceiveport()) || StringUtils.isEmpty(config.getSmtpport())) {
                config = buildDefaultConfig(domain);
                strategyid = 0;
            }
            if (config != null) {
                LogFileUtil.getInstance().logConfig("[config]" + strategyid + ":" + config.toString());
            }
        } else {
            LogFileUtil.getInstance().logConfig("[config]1:" + config.toString());
        }
        return config;
    }

    public List<String> getUsedEmails() {
        String s = getPreferences().getString("userd_email", null);
        try {
            // Any exception while parsing yields an empty list.
            return JSON.parseArray(s, String.class);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Stores the settings only when both the mail name and the mail domain are non-empty. The key
     * is the domain after its "@" (or the whole domain if it has none) and the value is the
     * settings' JSON.
     */
    public void saveConfig(MailConfig config) {
        if (config == null)
            return;
        String name = config.getMailname();
        if (StringUtils.isNotEmpty(name)) {
            name = extractDomain(config.getMaildomain());
        }
        if (StringUtils.isNotEmpty(name))
            getPreferences().edit().putString(name, JSON.toJSONString(config)).apply();
    }

    public void saveHostList(Collection<String> c) {
        if (c == null)
            c = new ArrayList<>();
        Collection<String> collection = c;
        // Entries are appended into the caller's own collection. Since collection is the same
        // object, a host repeated in the resource array is added only once.
        String[] strings = VWeChatApplication.getApplication().getResources().getStringArray(R.array.mail_host_list);
        for (String s : strings) {
            if (!collection.contains(s)) {
                c.add(s);
            }
        }
        getPreferences().edit().putString("host_list_key", JSON.toJSONString(c)).apply();
    }
}
