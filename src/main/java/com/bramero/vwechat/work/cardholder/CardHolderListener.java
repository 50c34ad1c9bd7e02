/*
 * Implements the card holder's ModelInterface for the host app. The four card calls pass their
 * request body and function name straight to HttpUtil.requestAES and return its reply text. The
 * other calls use the app's ACache, dialogs and activities.
 */
package com.bramero.vwechat.work.cardholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.contact.AddressSearchActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.wechat.library_cardholder.model.ModelInterface;
import com.bramero.wechat.library_cardholder.model.to.req.AddBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.QryBusiCardListReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.UpdBusiCardReqBody;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import java.io.File;
import java.util.List;

/**
 * The app's side of the card holder (library_cardholder's ModelInterface): its requests go through
 * the gateway (10011 list, 10013 delete, 10014 add / update) and come back as the gateway's reply
 * with the body decrypted; dialogs, mail, camera and search are the app's.
 */
public class CardHolderListener implements ModelInterface {

	private final Context app;

	public CardHolderListener(Context app) {
		// Kept as the application context, so ACache and the search activity can use it after the
		// calling screen is gone.
		this.app = app.getApplicationContext();
	}

	@Override
	public String addBusiCard(String functionName, AddBusiCardReqBody addBusiCardReq) {
		// The function name comes from the caller; the reply text is returned as requestAES gives
		// it.
		return HttpUtil.getInstance().requestAES(addBusiCardReq, functionName);
	}

	@Override
	public String updateBusiCard(String functionName, UpdBusiCardReqBody updBusiCardReq) {
		return HttpUtil.getInstance().requestAES(updBusiCardReq, functionName);
	}

	@Override
	public String deleteBusiCard(String functionName, DelBusiCardReqBody delBusiCardReq) {
		return HttpUtil.getInstance().requestAES(delBusiCardReq, functionName);
	}

	@Override
	public String queryBusiCardList(String functionName, QryBusiCardListReqBody qryBusiCardReq) {
		return HttpUtil.getInstance().requestAES(qryBusiCardReq, functionName);
	}

	@Override
	public String getAcacheData(String key) {
		return ACache.get(app).getAsString(key);
	}

	/** The title is the question, the message the confirming button's text. */
	@Override
	public void showAlertDlg(Context context, String title, String message, final AlertDlgOkBtnOnClickListener onClickListener) {
		// Only the title becomes the dialog's text. The positive button calls the listener, and
		// the cancel button just closes the dialog.
		new MyAlertDialog.Builder(context).setMessage(title)
				.setPositiveButton(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onClickListener.onClick();
					}
				})
				.setNegativeButton("取消", null).show();
	}

	@Override
	public void sendEmail(Context context, String emails) {
		// emails is put in the mailto address as given.
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emails)));
	}

	@Override
	public void deleteCard(Context context, AlertDlgOkBtnOnClickListener listener) {
		// Confirmation before a delete; the listener runs only when the user confirms.
		showAlertDlg(context, "确定删除？", "确定", listener);
	}

	/**
	 * Asks for a photo (answered under the option code, its file in ACache "theLargeThumb") or a
	 * picture from the gallery (answered under the request code).
	 */
	@Override
	public void scanPic(final CardHolderMainActivity context, final int requestCode, final int option) {
		new AlertDialog.Builder(context).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The photo goes under .Camera/ORIG/ in the app's file path; mkdirs creates
					// the folder when it is missing.
					File dir = new File(Constant.filePath() + ".Camera/ORIG/");
					dir.mkdirs();
					// The timestamp in the name keeps a new shot from replacing an earlier one.
					File photo = new File(dir, "card_" + System.currentTimeMillis() + ".jpg");
					// The camera writes to the given URI and its result need not say where, so the
					// path is stored before the camera starts.
					ACache.get(app).put("theLargeThumb", photo.getPath());
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera app gets a FileProvider content URI with write permission, since
					// newer Android refuses to share a raw file URI with another app.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.bramero.vwechat.fileProvider", photo));
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// The photo's answer comes under option and the gallery's under requestCode,
					// so the activity can tell the two apart.
					context.startActivityForResult(intent, option);
				} else {
					context.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
				}
			}
		}).show();
	}

	/** The address book's search, which finds the cards too. */
	@Override
	public void searchContact(List<CardModel> cardModels) {
		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
		app.startActivity(new Intent(app, AddressSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
