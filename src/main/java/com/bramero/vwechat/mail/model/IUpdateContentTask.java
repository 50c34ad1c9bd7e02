/*
 * Callback that hands implementers one EmailMessage through updateContent, returning nothing.
 */
package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailMessage;

public interface IUpdateContentTask {
    void updateContent(EmailMessage emailMessage);
}
