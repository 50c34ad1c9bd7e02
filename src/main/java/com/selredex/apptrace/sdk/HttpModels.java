/*
 * Holds one HTTP rule as public name, host, path and query strings plus enabled, blocked and
 * exactMatch flags.
 */
package com.selredex.apptrace.sdk;

/**
 * http过滤规则类
 */
public class HttpModels {
	public String name = "";
	public String host = "";
	public String path = "";
	public String query = "";
	public boolean enabled = true;
	public boolean blocked = false;
	public boolean exactMatch = false;
}
