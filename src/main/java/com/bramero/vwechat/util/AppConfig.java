/*
 * Keeps app settings as a Java properties file named config in the app's private config directory.
 * Every read loads the whole file again, and every write loads it, changes one key and stores the
 * whole set back; one shared instance holds the context used to find the directory.
 */
package com.bramero.vwechat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 本地配置文件读写
 */
@SuppressLint("NewApi")
public class AppConfig {

    @SuppressLint("NewApi")
	public final static String storageDir=Environment.getExternalStorageDirectory()+File.separator+"OSChina"+File.separator;
	
	private static AppConfig instance;
	private Context context;
	
    /**
     * Only the context passed on the first call is kept; later calls return that same instance and
     * ignore their argument.
     */
    public static AppConfig getInstance(Context context) {
    	
	    if (instance == null) {  
	       synchronized (AppConfig.class) {  
	          if (instance == null) {    
	        	  instance = new AppConfig();
	        	  instance.context=context;
	    	      }  
	    	   }
	    }
	    return instance;
    }

    public String getProperty2(String key) {
	    Properties props = loadProperties();
	    return props.getProperty(key);
    }

    public Properties loadProperties() {
	    Properties props = new Properties();
	    FileInputStream fis = null;
	    try {
	            // If the file is missing or unreadable, the trace is printed and an empty or
	            // partly filled set is returned, so getProperty2 then gives null.
	            fis = new FileInputStream(context.getDir("config", Context.MODE_PRIVATE).getPath() + File.separator + "config");
	            props.load(fis);
	    } catch (Exception e) {
	            e.printStackTrace();
	    } finally {
	            try {
	                   fis.close();
	            } catch (Exception e) {
	            }
	    }
	    return props;
    }

    private void saveProperties(Properties props) {
	    FileOutputStream fos = null;
	    try {
	            File dirConf = context.getDir("config", Context.MODE_PRIVATE);
	            File conf = new File(dirConf, "config");
	            fos = new FileOutputStream(conf);
	            props.store(fos,null);
	            fos.flush();
	    } catch (Exception e) {
	            e.printStackTrace();
	    } finally {
	            try {
	                   fos.close();
	            } catch (Exception e) {
	            }
	
	    }
    }

    public void setProperty(String key, String value) {
	    // Loading first keeps the keys already stored; if that load fails, only this key gets
	    // written and earlier entries are lost.
	    Properties prop = loadProperties();
	    prop.setProperty(key, value);
	    saveProperties(prop);
    }

}
