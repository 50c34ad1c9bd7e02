package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.os.Bundle;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

/**
 * Shares into a chat: what is shared (a file "path#size" for type "file", a page: "url", "title",
 * "content", picture "file"; else a text) is kept as the application's share message, the user picks
 * whom to send it to, and the chat that opens sends it.
 */
public class MessageByShareActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String content = intent.getStringExtra("content");
        ChatEntity share = new ChatEntity();
        share.setShareType(intent.getIntExtra("shareType", 0));
        if ("file".equals(intent.getType())) {
            share.setReserve3(ChatType.FILE.getValue());
            share.setContent(content);
        } else if (StringUtils.isEmpty(url)) {
            share.setReserve3(ChatType.TEXT.getValue());
            share.setContent(StringUtils.isEmpty(content) ? intent.getStringExtra(Intent.EXTRA_TEXT) : content);
        } else {
            share.setReserve3(ChatType.SHARE.getValue());
            share.setShareTitle(intent.getStringExtra("title"));
            share.setContent(StringUtils.isEmpty(content) ? url : content);
            share.setAudioInfo(intent.getStringExtra("file"));
            share.setShowImage(url);
        }
        VWeChatApplication.getInstance().setmShareMsg(share);
        CallMemPickAndStartActivity.startForward(this, new ArrayList<String>());
        finish();
    }
}
