package com.bramero.vwechat.collection.util;

/**
 * 数据库测试工具类
 */
public class DatabaseTestHelper {
}
