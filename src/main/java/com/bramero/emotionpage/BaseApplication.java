/*
 * Keeps one lazily created shared instance that holds a Context set through SetApplication and
 * hands it back from getApplication, which returns null until SetApplication has been called.
 */
package com.bramero.emotionpage;

import android.content.Context;

public class BaseApplication {
    private static BaseApplication mInstance;

    private static String cropId;

    private Context context;

    public static BaseApplication getInstance(){
        if(mInstance == null){
            mInstance = new BaseApplication();
        }
        return mInstance;
    }

    public void SetApplication(Context context){
        this.context = context;
    }

    public Context getApplication() {
        return context;
    }
}
