/*
 * Carries the marks returned by a cache-refresh request; the list starts empty rather than null.
 */
package com.zentezo.strangecallssdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：更新本地缓存数据请求后的响应数据
 */
public class UpdateCacheBean {
    /**
     * 标记号码数据集合
     */
    public List<MarkNumber> numbers = new ArrayList<MarkNumber>();

    public UpdateCacheBean() {
    }
}
