/*
 * Renders the replies under one work-circle post as single styled lines in the form "sender:
 * content" or "sender回复receiver: content". Each name is a tappable span that opens that person's
 * personal circle, and tapping the content makes the reply a reply target in the hosting activity.
 * A long press offers copy, plus delete for the reply's own sender. Deletion runs the request on a
 * worker thread and then, back on the main thread, shows a toast and on success sends a local
 * broadcast. The mode field picks the hosting activity type that the click handlers cast the
 * context to: 0 for WorkCircleActivity and 1 for PersonalWorkCircleActivity.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.util.ExpressionUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkCircleReplyAdapter extends BaseAdapter{
	private final Context context;	
	private final ACache cache;
	private final LayoutInflater inflater;
	private final String currentUserId;
	/**
	 * Id of the post these replies belong to, passed along to setReplyTarget when reply content is
	 * tapped.
	 */
	int circleId = -1;
	/**
	 * Host mode used by both span classes: 0 is the work circle, 1 is a personal circle (the
	 * context is cast and finished), and 2 only opens other users' circles.
	 */
	int mode = 0;
	/**
	 * Maps trimmed reply text to a prebuilt SpannableString, copied from the host activity's
	 * dataMap at construction; on a miss getView builds the span with ExpressionUtil.
	 */
	private final HashMap spanCache = new HashMap();
	private LoadingDialog loadingDialog;
	/**
	 * Overwritten by every getView call, so it holds the message key of whichever row was bound
	 * last; handleDeleteResponse puts it into the success broadcast.
	 */
	private String pkMessage = "";
	private ReplyInfo currentReply;

	private final ArrayList replies = new ArrayList();

	public WorkCircleReplyAdapter(Context context, ArrayList myReplys, ArrayList otherReplys, int circleId, int mode, String memberID){
		this.context = context;
		this.circleId = circleId;
		this.mode = mode;
		// Removes duplicates from the caller's own myReplys list through a HashSet, which depends
		// on ReplyInfo's equals and hashCode, then sorts it in its natural order. otherReplys is
		// appended after it without deduplication or sorting.
		Set set = new HashSet();
		set.addAll(myReplys);
		myReplys.clear();
		myReplys.addAll(set);
		Collections.sort(myReplys);
		replies.clear();
		replies.addAll(myReplys);

		replies.addAll(otherReplys);
		this.currentUserId = memberID;
		cache = ACache.get(context);		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only these two host types provide a span cache; with any other context spanCache stays
		// empty and every row builds its span from scratch.
		if (context instanceof WorkCircleActivity) {
			this.spanCache.clear();
			this.spanCache.putAll(((WorkCircleActivity) context).dataMap);
		}
		else if (context instanceof PersonalWorkCircleActivity) {
			this.spanCache.clear();
			this.spanCache.putAll(((PersonalWorkCircleActivity) context).dataMap);
		}
	}

	@Override
	public int getCount() {
		return replies.size();
	}	

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {				
		return position;
	}	

	public final class ViewHolder{
		public TextView contentView;
        private String sender;
        private String receiver;
        private String content;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		this.currentReply = (ReplyInfo) replies.get(position);
        pkMessage = this.currentReply.getPk_message();

		if(convertView == null){
			holder=new ViewHolder();

			convertView = inflater.inflate(R.layout.workcircle_reply_item_change, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.replyContentTextView);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

        if (this.currentReply != null) {
            holder.sender = currentReply.getSender();
            holder.receiver = currentReply.getReceiver();
            holder.content = currentReply.getContent();
        }

        final String s = holder.sender == null ? "" : holder.sender;
        final String c = holder.content == null ? "" : holder.content;
        final String r = holder.receiver == null ? "" : holder.receiver;


		holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		String nick_name = c;
		// Content of at most five characters gets five trailing spaces, which makes the content
		// click span at least six characters long. For example, "ok" becomes "ok     " (length 7).
		// The cache lookup trims this padding away again.
		if (nick_name.length() <= 5) {	// 不超过5个字符时在末尾补几个空格
			nick_name = nick_name + "     ";
		}

		SpannableString spanned = (SpannableString)spanCache.get(nick_name.trim());
		if (spanned == null) {
			spanned = ExpressionUtil.createExpressionText(nick_name);
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
		// Clears any text left from a recycled row before the name prefix and content are
		// appended.
		holder.contentView.setText("");
		// With no receiver, only the sender name is colored and made clickable, followed by ": ".
		if (StringUtils.isEmpty(r)) {
			String nick_name1 = s + ": ";
			SpannableStringBuilder builder1 = new SpannableStringBuilder(nick_name1);
			final int index = builder1.toString().indexOf(s);
		    if(index != -1)
		    {
			    builder1.setSpan(new ForegroundColorSpan(Color.parseColor("#4c5991")), index, index + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	builder1.setSpan(new NoLineClickSpan(currentReply.getSenderPhoneNumber()), index, index + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }
			holder.contentView.append(builder1);
		} else {
			// With a receiver, both names are clickable. indexOf(s) is 0 because the string starts
			// with s.
			String nick_name2 = s + "回复"+ r + ": ";
			SpannableStringBuilder builder2 = new SpannableStringBuilder(nick_name2);
		    final int index1 = builder2.toString().indexOf(s);
		    final int index2 = builder2.toString().indexOf(r);
		    if(index1 != -1) {
		    	builder2.setSpan(new NoLineClickSpan(currentReply.getSenderPhoneNumber()), index1, index1 + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }

        // If the receiver's name equals or is contained in the sender's name, indexOf(r) would
        // land inside the sender span, so the receiver span is placed from a search that starts
        // after the sender's name length.
        if (s.equals(r) || s.contains(r)) {
					  //发送者名字包含接收者名字时，取接收者名字在发送者名字之后出现的位置
          final int lastIndexof = findLastOccurrence(builder2.toString(), r);
						if (lastIndexof != -1) {
							builder2.setSpan(new NoLineClickSpan(currentReply.getReceiverPhoneNumber()), lastIndexof, lastIndexof + r.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
			}else {

				if(index2 != -1) {
					builder2.setSpan(new NoLineClickSpan(currentReply.getReceiverPhoneNumber()), index2, index2 + r.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			holder.contentView.append(builder2);
		}
		final String copyText = c;
        // The long-click listener looks up the reply by position when it fires, but the copy text
        // is the content captured at bind time.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyDeleteMenu(((ReplyInfo) replies.get(position)).getPk_reply(), ((ReplyInfo) replies.get(position)).getSenderPhoneNumber(), copyText);
                return true;
            }
        });
		// 回复消息点击事件
		builder.setSpan(new ContentClickSpan(position), 0, nick_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.contentView.append(builder);
		return convertView;
	}

    /**
     * Colored name link with no underline that opens PersonalWorkCircleActivity for the stored
     * phone number. In modes 1 and 2 a tap on the current user's own number does nothing.
     */
    private class NoLineClickSpan extends ClickableSpan {
		String phoneNumber;           // 手机号

		public NoLineClickSpan(String phoneNumber) {
			super();
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
			intent.putExtra("personalNum", phoneNumber);
			if (mode == 0) {
                context.startActivity(intent);
            } else if ((1 == mode) && !(currentUserId.equals(phoneNumber))) {
                context.startActivity(intent);
                ((PersonalWorkCircleActivity)context).finish();
            } else if ((2 == mode) && !(currentUserId.equals(phoneNumber))) {
                context.startActivity(intent);
            }
		}


		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#4c5991"));
			ds.setUnderlineText(false);    // 不显示下划线
		}
	}




	/**
	 * Black, non-underlined span over the reply content. It stores the row position so that a tap
	 * hands that reply to the host's setReplyTarget, unless the cached blacklist flag is set. In
	 * mode 2 a tap does nothing.
	 */
	private class ContentClickSpan extends ClickableSpan{
		int position;
		
		public ContentClickSpan(int position){
			this.position = position;
		}

		@Override
		public void onClick(View widget) {
			if(0 == mode){    //从工作圈点击评论
				WorkCircleActivity activity = (WorkCircleActivity)context;
				if(!isBlackUser()){   //非黑名单用户允许评论
					activity.setReplyTarget(circleId, (ReplyInfo) replies.get(position));
				}
			}else if(1 == mode){   //从个人工作圈点击评论
				if(!isBlackUser()){	//非黑名单用户允许评论
					((PersonalWorkCircleActivity)context).setReplyTarget(circleId, (ReplyInfo) replies.get(position));
				}
			}

		}					
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.BLACK);
			ds.setUnderlineText(false);    // 不显示下划线
		}		
	}

    private void showCopyDeleteMenu(String replyId, String senderID, String text) {
        // Menu labels are joined with ";" and split again. Users other than the sender get only
        // the copy entry, and the chosen entry is matched by comparing its label text with the
        // resource strings.
        String items = context.getString(R.string.copy) + ";" + context.getString(R.string.delete);
        if (!LoginUtil.getMemberID().equals(senderID)) {
            items = context.getString(R.string.copy);
        }
        final String[] itemHolder = items.split(";");
        MyAlertDialog.Builder menuDialogBuilder = new MyAlertDialog.Builder(context);
        menuDialogBuilder.setCanceledOnTouchOutside(true);
        menuDialogBuilder.setItems(itemHolder, (dialog, which) -> {
            if (itemHolder[which].equals(context.getString(R.string.copy))) {    //点击复制按钮
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
                Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
            } else if (itemHolder[which].equals(context.getString(R.string.delete))) {    //点击删除按钮
                deleteReply(replyId);
            }
        });
        menuDialogBuilder.create().show();
    }

    /**
     * Shows a loading dialog, runs the network request on a new single-thread executor, and posts
     * the result to a Handler on the main looper so the dialog and toasts are handled on the UI
     * thread.
     */
    public void deleteReply(final String replyId) {
        loadingDialog = new LoadingDialog(context, R.style.dialogNeed, context.getString(R.string.deleting));
        loadingDialog.show();

        Executor executor = Executors.newSingleThreadExecutor();
        Handler resultHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> requestDelete(replyId, resultHandler));
    }

    private void requestDelete(String replyId, Handler resultHandler) {
        HashMap<String,String> tel = new HashMap<String,String>();
        tel.put("replyId", replyId);
        // Synchronous request with the replyId parameter and the request code "1410". It runs on
        // the executor thread.
        String deleteJson = HttpUtil.getInstance().requestNormal(tel, "1410");
        resultHandler.post(() -> handleDeleteResponse(deleteJson, replyId));
    }

    private void handleDeleteResponse(String deleteJson, String replyId) {
        // The dialog is dismissed before any outcome is checked, so every path, including a null
        // or empty response and a parse error, closes it.
        loadingDialog.dismiss();
        try {
			if(deleteJson == null || "".equals(deleteJson)) {
			    UIHelper.showToast(context, "连接异常，请检查网络！");
			    return;
            }

        	JSONObject json = new JSONObject(deleteJson);
			String code = json.getString("response_code");

			// "0000" is treated as success and sends the local workCircleWarn broadcast carrying
			// WORK_TYPE 20000, pkMessage and the reply id. "-1010" shows a "comment not exist"
			// message, and any other code or a JSON error shows the delete-failed message.
			if ("0000".equals(code)) {
				UIHelper.showToast(context, context.getString(R.string.delete_success));
				Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
				intent.putExtra("WORK_TYPE", 20000);
                intent.putExtra("pk_message", pkMessage);
                intent.putExtra("replyId", replyId);
				LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent);
			}else if("-1010".equals(code)){
				UIHelper.showToast(context, context.getString(R.string.comment_not_exist));
			}
			else {
				UIHelper.showToast(context, context.getString(R.string.delete_failed));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			UIHelper.showToast(context, context.getString(R.string.delete_failed));
		}
    }

	/**
	 * Searches the part of source after the first id.length() characters and shifts the result
	 * back. For example, with source "AB回复B: " and id "B", the search covers "B回复B: ", finds index
	 * 3 and returns 4, the receiver's position.
	 */
	int findLastOccurrence(String source, String id){
		return source.substring(id.length()).lastIndexOf(id) + id.length();		
	}

	/**
	 * True only when the cached "isBlack" string is exactly "true"; a missing entry counts as not
	 * blacklisted.
	 */
	public boolean isBlackUser(){
		return "true".equals(cache.getAsString("isBlack"));
	}
}
