/*
 * Groups HttpModels rules into one mutable list under a label and an enabled flag; clearModels
 * empties that same list in place.
 */
package com.selredex.apptrace.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * http过滤规则类
 */
public class HttpControlRuler {
    public List<HttpModels> models;
	public String label = "";
	public boolean enabled = false;
	public HttpControlRuler() {
		models = new ArrayList<HttpModels>();
	}
	
	public void clearModels() {
		models.clear();
	}
}
