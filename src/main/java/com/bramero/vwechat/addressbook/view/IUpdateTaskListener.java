/*
 * Callback contract through which an update check reports its outcome, prompts and progress to a
 * caller, together with a type code that the caller chooses.
 */
package com.bramero.vwechat.addressbook.view;

public abstract interface IUpdateTaskListener {

    /***
     * 更新成功时回调
     */
    void onUpdateSuccess();

    /***
     * 提示更新时回调
     *
     * @param message  消息
     */
    void onUpdatePrompt(String message, boolean isMessge);

    /***
     * 更新失败时回调
     *
     * @param message 消息
     */
    void onUpdateFailed(String message);

    /***
     *
     * @return 返回类型
     */
    int getType();

    void onCheckFinished(int code);

    void onProgress(int progress);

    /**
     * No-op implementation whose getType returns 3, so a subclass overrides only the callbacks it
     * needs.
     */
    public static class Proxy implements IUpdateTaskListener {

        @Override
        public void onUpdateSuccess() {

        }

        @Override
        public void onUpdatePrompt(String message, boolean isMessge) {

        }

        @Override
        public void onUpdateFailed(String errMsg) {

        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public void onCheckFinished(int newestVersionCode) {

        }

        @Override
        public void onProgress(int progress) {

        }

    }
}
