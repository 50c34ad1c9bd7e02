package com.bramero.emotionpage.emhttp;

public interface ModelInterface {

    /**
     * get AES key
     * @return
     */
    public String getAESKey();
}
