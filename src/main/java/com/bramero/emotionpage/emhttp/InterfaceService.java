/*
 * Holds one process-wide ModelInterface in a static singleton; EmAESUtils reads its AES key from
 * it, so setListener must run first.
 */
package com.bramero.emotionpage.emhttp;

public class InterfaceService {

    private InterfaceService(){}

    private ModelInterface listener;
    private static InterfaceService instance = new InterfaceService();

    public static void setListener(ModelInterface bean){
        instance.listener = bean;
    }

    public static ModelInterface getListener(){
        return instance.listener;
    }
}
