/*
 * A FrameLayout header strip that fills itself from the im_top_lable_vwt layout, shows the
 * customer manager's avatar and name, and turns taps on its shortcut entries into actions. onClick
 * either runs an opener directly or goes through checkNetworkAndRun. That method checks a
 * per-user, per-app flag in the "workgrid_alert" preferences and the active network, then
 * dispatchAction maps an integer code to an opener. The OA, company meeting and oneline openers
 * first look for a cached CollectionAppDTO in IMTopModel. On a miss they fetch the app detail
 * through the shared WorkAppModel, save it with SNManage and, if the user does not follow the app,
 * ask on the UI thread whether to open its detail page. The hosting Context must be an Activity,
 * because every fetch callback casts it to post UI work.
 */
package com.bramero.vwechat.ui.im.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.announcement.AnnouncementListActivity;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.model.IMTopModel;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.bramero.vwechat.work.common.model.WorkAppModel;
import com.bramero.vwechat.work.common.model.WorkAppModelImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.StringUtils;

/**
 * The view is its own click listener, so the single onClick below serves every child registered in
 * onFinishInflate.
 */
public class IMTopLabel extends FrameLayout implements View.OnClickListener{
	private View unreadView;
	/**
	 * Filled in onFinishInflate; updateManagerView looks both up again by id if they are still
	 * null.
	 */
	private ImageView managerImage;
	private TextView managerText;

	/**
	 * One model instance shared by all three fetch paths. Its listener callbacks are treated as
	 * possibly off the main thread, which is why each one wraps toasts and dialogs in
	 * runOnUiThread.
	 */
	private final WorkAppModel appModel = new WorkAppModelImpl();

	/**
	 * Gate for the actions reached by code. The preference key is the login name from
	 * LoginUtil.getLN(), an underscore and appId. For example, login "u1" with appId "service_no5"
	 * gives "u1_service_no5". If that boolean is true, the action runs at once with no
	 * connectivity check.
	 */
	private void checkNetworkAndRun(int action, String appId) {
		SharedPreferences sp = getContext().getSharedPreferences("workgrid_alert", Context.MODE_PRIVATE);
		boolean isAlert = sp.getBoolean(LoginUtil.getLN()+"_"+appId, false);

		if (isAlert) {
			dispatchAction(action, appId);
		} else {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(getContext());
			builder.setTitle(getContext().getString(R.string.prompt));
			// Without the flag, the action is dispatched only when getActiveNetworkInfo returns a
			// non-null network that reports itself available. A null result, meaning no active
			// connection, or an unavailable one leaves the tap with no visible effect.
			ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connMgr.getActiveNetworkInfo();
			if (network != null && network.isAvailable()) {
				dispatchAction(action, appId);
			}
		}
	}

	/**
	 * Maps the codes used by checkNetworkAndRun to openers: 1 OA, 2 customer manager, 3 email, 4
	 * announcement list, 5 company meeting, 6 step. Any other code does nothing. appId is not read
	 * here; it only took part in the preference key.
	 */
	private void dispatchAction(int action, String appId) {
		switch (action) {
			case 1:
				IMTopLabel.this.openOa();
				break;

			case 2:
				IMTopLabel.this.openCustomManager();
				break;

			case 3:
				IMTopLabel.this.openEmail();
				break;

			case 4:
				IMTopLabel.this.openAnnouncementList();
				break;

			case 5:
				openCompanyMeeting();
				break;

			case 6:
				openStep();

			default:
				break;
		}
	}

	/**
	 * Opens the company meeting app from the IMTopModel cache, or fetches its detail by a fixed
	 * app id when the cache returns null. The same literal is handed to AppDetailActivity if the
	 * user must follow the app first, so both occurrences have to change together.
	 */
	private void openCompanyMeeting() {
		final CollectionAppDTO dto = IMTopModel.getInstance().getCompanyMeeting();

		if (dto !=null) {
			SNManage.getInstance().openHTML5(getContext(), dto);
		} else {
			appModel.getApplicationDetail("46ea76a7-0b49-4974-b258-6a46ba0f5c20",
					new IRequestListener() {

				// Every failure, whatever obj holds, ends in the generic error toast.
				@Override
				public void onFailed(Object obj) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getContext().getString(R.string.sorry_error_occurred), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }

				@Override
				public void onSuccess(Object obj) {
					// The success payload is cast to a fastjson JSONObject; a different type would
					// throw ClassCastException inside the callback. Its appDetailInfo field is
					// read as a JSON string and bound to CollectionAppDTO.
					JSONObject json2 = (JSONObject) obj;

					String responseData = json2.getString("appDetailInfo");
					CollectionAppDTO appInfo = JSON .parseObject(
							responseData,
							CollectionAppDTO.class);

					// A body that yields no DTO only produces the error toast; nothing is cached
					// and no dialog appears.
					if (appInfo == null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getContext(), getContext().getString(R.string.sorry_error_occurred),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    // Saved before the follow check, so the detail is stored whether or not the
                    // user follows the app.
                    SNManage.getInstance().savaSNObject(appInfo);

					// Any isAttend value other than 1 counts as not following. When it is 1,
					// nothing further happens in this callback.
					if (appInfo.getIsAttend() !=1) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Non-cancelable prompt. The positive button labelled cancel only
                                // closes the dialog; the negative follow button opens
                                // AppDetailActivity for the same app id.
                                AlertDialog.Builder builder = new MyAlertDialog.Builder(
                                        getContext());
                                builder.setTitle(getContext().getString(R.string.prompt));
                                builder.setMessage(getContext()
                                        .getString(
                                                R.string.not_followed_service_account))
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                getContext().getString(
                                                        R.string.common_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setNegativeButton(
                                                getContext().getString(
                                                        R.string.follow_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        getContext().startActivity(
                                                                new Intent(getContext(),
                                                                        AppDetailActivity.class)
                                                                        .putExtra(
                                                                                "appId",
                                                                                "46ea76a7-0b49-4974-b258-6a46ba0f5c20"));

                                                    }
                                                });
                                builder.create().show();
                            }
                        });
					}
				}
			});
		}
	}

	/**
	 * Email only sends a log request with code "13" through CommonReq and starts no screen here.
	 */
	private void openEmail() {
    	CommonReq.getInstance(getContext()).reqLogIntf("13");
    }

	/**
	 * Opens the service-number chat for the customer manager AppDTO held by WorkBeachModelImpl. It
	 * passes id, name, logo, req_type "customer" and SN_TYPE "3" as extras. With no manager, or
	 * when anything in the try block throws, the user only gets the generic error toast.
	 */
	private void openCustomManager() {
		final AppDTO appDto = WorkBeachModelImpl.getCustomManager();
		if (appDto != null) {
			try {
                Intent intent = new Intent(getContext(), ServiceNoIMActivity.class);
                intent.putExtra("app_id", appDto.getId());
                intent.putExtra("app_name", appDto.getName());
                intent.putExtra("app_url", appDto.getLogo());
                intent.putExtra("req_type", "customer");
                intent.putExtra("SN_TYPE", "3");

                getContext().startActivity(intent);
                // The report runs after startActivity and carries the member id and the app id
                // passed through IMServiceNoUtil.decode. Because it sits inside the try, an
                // exception here also shows the error toast even though the chat was already
                // started.
                checkUpAddressUtil.reportAsync(
                        LoginUtil.getMemberID(getContext()), "服务号", "1",
                        "customer", IMServiceNoUtil.decode(appDto.getId()));
            } catch (Exception e) {
                Toast.makeText(getContext(), getContext().getString(R.string.sorry_error_occurred), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getContext(), getContext().getString(R.string.sorry_error_occurred), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reached through code 4, which the meeting entry sends, so tapping meeting opens this
	 * announcement list once the network gate passes. Position 0 is sent as an extra.
	 */
	private void openAnnouncementList() {
		getContext().startActivity(new Intent(getContext(), AnnouncementListActivity.class).putExtra("position", 0));
	}

	/**
	 * Same cache-or-fetch flow as openCompanyMeeting, but for the OA app id. The default log line
	 * records whether the cache missed. On a hit, getOA() is called a second time rather than
	 * reusing dto.
	 */
	private void openOa() {
		final CollectionAppDTO dto = IMTopModel.getInstance().getOA();

		LogFileUtil.getInstance().writeDefaultLog("CollectionAppDTO == null: " + (dto == null));
        if (dto != null) {
			SNManage.getInstance().openHTML5(getContext(), IMTopModel.getInstance().getOA());
		} else {
			// The fetch id here and the id in the follow button below must match; onClick also
			// uses it as the preference key part for code 1.
			appModel.getApplicationDetail("939d305e-b755-487a-bf06-ec7bc0265e16",
					new IRequestListener() {

				@Override
				public void onFailed(Object obj) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getContext().getString(R.string.sorry_error_occurred), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
				}
				@Override
				public void onSuccess(Object obj) {
					JSONObject json2 = (JSONObject) obj;

					String responseData = json2.getString("appDetailInfo");
					CollectionAppDTO appInfo = JSON .parseObject(
							responseData,
							CollectionAppDTO.class);

					// A body that yields no DTO leads only to the error toast, with nothing saved.
					if (appInfo == null) {
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getContext(), getContext().getString(R.string.sorry_error_occurred),
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					// Stored even when the user turns out not to follow the app.
					SNManage.getInstance().savaSNObject(appInfo);

					// Anything but 1 shows the follow prompt; a value of 1 ends the callback with
					// no further action.
					if (appInfo.getIsAttend() !=1) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new MyAlertDialog.Builder(
                                        getContext());
                                builder.setTitle(getContext().getString(R.string.prompt));
                                builder.setMessage(getContext()
                                        .getString(
                                                R.string.not_followed_service_account))
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                getContext().getString(
                                                        R.string.common_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setNegativeButton(
                                                getContext().getString(
                                                        R.string.follow_button),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog, int which) {
                                                        // Follow leads to the detail page of the OA app,
                                                        // where the user can subscribe.
                                                        getContext().startActivity(
                                                                new Intent(getContext(),
                                                                        AppDetailActivity.class)
                                                                        .putExtra(
                                                                                "appId",
                                                                                "939d305e-b755-487a-bf06-ec7bc0265e16"));

                                                    }
                                                });
                                builder.create().show();
                            }
                        });
					}
				}
			});
		}
	}

	/**
	 * Empty body. Both the step click and code 6 end here with no effect.
	 */
	private void openStep() {
    	
    }

	/**
	 * Public refresh for the manager entry. It looks up the two child views again if they are
	 * null, then repeats the avatar and name binding from onFinishInflate. If
	 * URLConnect.createNewFileUrl yields an empty string, image loading is skipped but the name is
	 * still set. A null manager or null logo leaves the current image and text unchanged.
	 */
	public void updateManagerView() {
		if (managerImage == null) {
            managerImage = (ImageView) findViewById(R.id.manager_image);
        }
        if (managerText == null) {
            managerText = (TextView) findViewById(R.id.manager_txt);
        }

		AppDTO customManager = WorkBeachModelImpl.getCustomManager();
        if (customManager != null && customManager.getLogo() != null) {
            String logo = URLConnect.createNewFileUrl(customManager.getLogo());
            if(StringUtils.isNotEmpty(logo)){
                CommonGlide.getDefault().loadCircle(logo).into(managerImage);
            }
            managerText.setText(customManager.getName());
        }
	}

	/**
	 * Adds nothing to the superclass; no listeners or pending fetches are released on detach.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

 	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Inflates im_top_lable_vwt with this view as parent, so every id looked up below exists only
	 * after this call. A view created in code, and not inflated from XML, does not get this
	 * callback from the inflater and stays empty.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Must stay first: the findViewById calls that follow return null until the children are
		// attached.
		View.inflate(getContext(), R.layout.im_top_lable_vwt, this);

		findViewById(R.id.manager).setOnClickListener(this);
		findViewById(R.id.meeting).setOnClickListener(this);
		findViewById(R.id.ll_my_grp).setOnClickListener(this);

		managerImage = (ImageView) findViewById(R.id.manager_image);
		managerText = (TextView) findViewById(R.id.manager_txt);

		// Same binding as updateManagerView. A null manager or logo leaves the layout's default
		// image and text.
		AppDTO customManager = WorkBeachModelImpl.getCustomManager();
		if (customManager != null && customManager.getLogo() != null) {
            String logo = URLConnect.createNewFileUrl(customManager.getLogo());
            if(StringUtils.isNotEmpty(logo)){
                CommonGlide.getDefault().loadCircle(logo).into(managerImage);
            }
            managerText.setText(customManager.getName());
        }

		// These registrations come after the manager binding, but order does not matter since they
		// only attach this as listener.
		findViewById(R.id.email).setOnClickListener(this);
		findViewById(R.id.step).setOnClickListener(this);

		unreadView = findViewById(R.id.unread);
	}

    /**
     * Dispatches by view id. The meeting, oa and company_meeting entries go through the network
     * gate with codes 4, 1 and 5. Manager, email, step and my groups act directly, and the oneline
     * entry runs its own inline fetch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manager:
                openCustomManager();
                break;

            case R.id.meeting:
                // The literal "service_no5" only forms the preference key. Code 4 opens the
                // announcement list, not the meeting app.
                checkNetworkAndRun(4, "service_no5");
                break;
            case R.id.oa:
                checkNetworkAndRun(1, "939d305e-b755-487a-bf06-ec7bc0265e16");
                break;
            // Inline version of the cache-or-fetch flow for the oneline app. It differs in its
            // failure path: instead of a toast, it shows a not-followed prompt whose follow button
            // only toasts that the app is off the shelf.
            case R.id.oneline: {
                final CollectionAppDTO dto = IMTopModel.getInstance().getOneLineTrain();

                LogFileUtil.getInstance().writeDefaultLog("CollectionAppDTO == null: " + (dto == null));

                if (dto != null) {
                    SNManage.getInstance().openHTML5(getContext(), IMTopModel.getInstance().getOneLineTrain());
                    return;
                } else {
                    appModel.getApplicationDetail("62925527-495e-4156-a8b0-aa041c72ab64", new IRequestListener() {
                        @Override
                        public void onFailed(Object data) {
                            // The failure payload is cast to HttpResponse; any other type throws
                            // ClassCastException here.
                            HttpResponse result = (HttpResponse) data;
                            String errorMsg = result.getResponseDesc();
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs on the UI thread because onFailed may be called from
                                    // the request thread.
                                    AlertDialog.Builder builder = new MyAlertDialog.Builder(
                                            getContext());
                                    builder.setTitle(getContext().getString(R.string.prompt));
                                    builder.setMessage(getContext()
                                            .getString(
                                                    R.string.not_followed_this_app))
                                            .setCancelable(false)
                                            .setPositiveButton(
                                                    getContext().getString(
                                                            R.string.common_cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    getContext().getString(
                                                            R.string.follow),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            Toast.makeText(getContext(),
                                                                    getContext().getString(R.string.app_off_shelf),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                    builder.create().show();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object data) {
                            JSONObject json = (JSONObject) data;

                            String responseData = json.getString("appDetailInfo");
                            CollectionAppDTO appInfo = JSON.parseObject(
                                    responseData,
                                    CollectionAppDTO.class);

                            // A body that yields no DTO gives the error toast and skips saving.
                            if (appInfo == null) {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), getContext().getString(R.string.sorry_error_occurred),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }

                            // Saved before the follow check, as in the other fetch paths.
                            SNManage.getInstance().savaSNObject(appInfo);

                            // Only isAttend equal to 1 skips the prompt.
                            if (appInfo.getIsAttend() !=1) {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new MyAlertDialog.Builder(
                                                getContext());
                                        builder.setTitle(getContext().getString(R.string.prompt));
                                        builder.setMessage(getContext()
                                                .getString(
                                                        R.string.not_followed_service_account))
                                                .setCancelable(false)
                                                .setPositiveButton(
                                                        getContext().getString(
                                                                R.string.common_cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int id) {
                                                                dialog.cancel();
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setNegativeButton(
                                                        getContext().getString(
                                                                R.string.follow),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // Opens the detail page for the same app id used in
                                                                // the fetch above, so the two literals must match.
                                                                getContext().startActivity(
                                                                        new Intent(getContext(),
                                                                                AppDetailActivity.class)
                                                                                .putExtra(
                                                                                        "appId",
                                                                                        "62925527-495e-4156-a8b0-aa041c72ab64"));

                                                            }
                                                        });
                                        builder.create().show();
                                    }
                                });
                            }
                        }
                    });
                }
            } break;
            // Code 5 opens the company meeting; its app id is used only to build the preference
            // key in checkNetworkAndRun.
            case R.id.company_meeting:
                checkNetworkAndRun(5, "46ea76a7-0b49-4974-b258-6a46ba0f5c20");
                break;
            case R.id.email:
                openEmail();
                break;
            case R.id.step:
                openStep();
                break;
            // My groups opens without any network gate or preference check.
            case R.id.ll_my_grp:
                MyGroupActivity.start(getContext());
                break;
            default:
                break;
        }
    }

	public IMTopLabel(Context context) {
		super(context);
	}

	/**
	 * Constructor used when inflating from XML. Children appear only once onFinishInflate runs.
	 */
	public IMTopLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMTopLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
