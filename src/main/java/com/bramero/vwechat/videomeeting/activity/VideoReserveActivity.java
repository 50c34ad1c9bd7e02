/*
 * Schedules, edits or shows a booked video meeting, depending on the integer extra "type": 1
 * builds a new booking from a member list passed in, 2 edits an existing booking, and 3 shows a
 * booking and can start an instant meeting from it. senderPhoneList is the shared member list.
 * initView fills it; the contact picker, the time picker and remove taps change it; initMember
 * redraws the grid from it after each change. Before a server edit, cacheList takes a copy so the
 * failure path can restore it. Starting a meeting runs a token check, then the YSX SDK call, then
 * a status listener that reports the members to the server once the host is in the meeting, and
 * then closes the screen.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chinamobile.ysx.YSXInstantMeetingOptions;
import com.chinamobile.ysx.YSXMeetingService;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXMeetingSettingsHelper;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXMessageListener;
import com.chinamobile.ysx.YSXSdk;
import com.chinamobile.ysx.YSXStartMeetingOptions;
import com.chinamobile.ysx.YSXStartMeetingParams;
import com.chinamobile.ysx.YSXStartMeetingParams4NormalUser;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.PreselectedContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.util.DataTools;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * The activity is its own OnClickListener, so the buttons registered in initListener and
 * begin_meeting2 (registered in initView) all end up in onClick below.
 */
public class VideoReserveActivity extends BaseActivity implements OnClickListener {
    ArrayList<String> arrayList = new ArrayList<String>();
    TextView                time_selected,cancle,begin;
    /**
     * Start time as "yyyy-MM-dd HH:mm:ss". It stays null in type 1 until a future time is picked,
     * and createReserveMeeting refuses to send while it is null. Types 2 and 3 copy it from the
     * booking.
     */
    String                  time;
    private Context        context = this;
    /**
     * type selects the mode (1 create, 2 edit, 3 view). meetNo is the booking's meeting number,
     * passed to the SDK as a string when the meeting starts.
     */
    private int             type,meetNo;
    TextView                tvtitle;
    TimePickerView pvTime;
    RelativeLayout meeting_time_select;
    Button create_meeting;
    LinearLayout goback;
    private TextView title_message;
    /**
     * Set only in types 2 and 3. changeMeeting and changeMeeting2 skip the server call and just
     * redraw while it is null.
     */
    private String meetId;
    LoadingDialog loadingDialog;
    private String mm;
    private String nyr;
    private String xs;

    /**
     * Member id to virtual id, parsed from the booking's data. Being a LinkedHashMap, it keeps the
     * server's order, which becomes the first order of senderPhoneList.
     */
    private LinkedHashMap<String, String> jsonMap = new LinkedHashMap<>();

    /**
     * The member list that every view index refers to. initMember reorders it so the current user
     * comes first, and each member cell stores its index into this list as its tag.
     */
    private List<SelectorModel> senderPhoneList = new ArrayList<>();

	/**
	 * Toggled by a long press on a member cell. While true, every member except the current user
	 * shows the delete marker, and a tap removes that member.
	 */
	private boolean isRemoveMemberState;

	/**
	 * Set when picker results include the current user. Nothing here resets it, so once true it
	 * stays true for this activity.
	 */
	boolean containMe = false;
	/**
	 * Holds the current user's entry, captured once when the picker opens. The picker never
	 * returns the current user (acceptInList rejects them), so this entry is added back to keep
	 * the user in the list.
	 */
	ArrayList<SelectorModel> meModel=new ArrayList<>();

	/**
	 * Collects member id to virtual id pairs from every lookup. Entries are only added, so ids
	 * resolved by earlier lookups stay available.
	 */
	LinkedHashMap<String, String> paramsID = new LinkedHashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_reserve);
		// A missing extra falls back to mode 1 (create).
		type = getIntent().getIntExtra("type", 1);

		// Order matters: initView sets the view fields and fills senderPhoneList, which initMember
		// needs. initListener then builds the time picker, which onClick shows later.
		initView();
		initMember();
		initListener();

	}

	String huiyi;

	private void initListener() {
		begin.setOnClickListener(this);
		cancle.setOnClickListener(this);
		meeting_time_select.setOnClickListener(this);
		create_meeting.setOnClickListener(this);
		goback.setOnClickListener(this);
		// The picker callback checks the chosen date, stores it, and in edit mode sends it to the
		// server straight away.
		pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				// A past time only resets the label to the placeholder. The field time keeps its
				// previous value, so an earlier valid choice is still what gets sent.
				if (date.before(new Date())){
					Toast.makeText(VideoReserveActivity.this,"不可选择之前的时间",Toast.LENGTH_LONG).show();
					setSelectedTime("");
					return;
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String       date2  = format.format(date);
				setSelectedTime(date2);
				time = date2;
				// Copies the list before an edit so the failure branch of changeMeeting can
				// restore it. Only the member list is restored, not the time.
				cacheList.clear();
				cacheList.addAll(senderPhoneList);
				if (type == 2) {
					changeMeeting();
				}

			}
		}).setType(new boolean[]{true, true, true, true, true, false})
				.setLabel("年", "月", "日", "", "", "")
				.build();
	}

	private void initView() {
	    title_message = findViewById(R.id.title_message);
		tvtitle = (TextView) findViewById(R.id.detail_title);
 		meeting_time_select = findViewById(R.id.meeting_time_select);
		begin = (TextView) findViewById(R.id.begin_meeting);
		cancle = (TextView) findViewById(R.id.cancle_meeting);
		create_meeting = findViewById(R.id.create_meeting);
		goback = findViewById(R.id.goback);
		// Mode 1 shows only the create button. Mode 2 swaps it for start and cancel. Mode 3 hides
		// the time row and uses the separate begin_meeting2 button to start.
		if (type == 1) {
			tvtitle.setText("会议预约");
			create_meeting.setText("创建");
			create_meeting.setVisibility(View.VISIBLE);

			begin.setVisibility(View.GONE);
			cancle.setVisibility(View.GONE);
		} else if (type == 2) {
			tvtitle.setText("预约视频会议");
			create_meeting.setVisibility(View.GONE);

			begin.setVisibility(View.VISIBLE);
			cancle.setVisibility(View.VISIBLE);
		}else if (type == 3) {
			tvtitle.setText("会议详情");
			create_meeting.setVisibility(View.INVISIBLE);

			begin.setText("视频会议");
			findViewById(R.id.meeting_time_select).setVisibility(View.INVISIBLE);
			findViewById(R.id.begin_meeting2).setVisibility(View.VISIBLE);
			findViewById(R.id.begin_meeting2).setOnClickListener(this);

		}

		if (type == 1) {
			// Mode 1 takes its members as a JSON array of SelectorModel in the "data" extra.
			List<SelectorModel> senderPhone = JSON
					.parseArray(getIntent().getStringExtra("data"), SelectorModel.class);
			senderPhoneList.clear();
			senderPhoneList.addAll(senderPhone);


		} else if (type == 2) {
			MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);
			meetId = bean.getId();
			meetNo = bean.getMeetingNo();
			setSelectedTime(bean.getStartTime());
			this.time = bean.getStartTime();
			// The booking's data is a JSON object of member id to virtual id. Each entry becomes
			// one SelectorModel with no avatar set.
			jsonMap.putAll(JSON.parseObject(bean.getData().toString(), new TypeReference<LinkedHashMap<String, String>>() {}));
			for (String s : jsonMap.keySet()) {
				SelectorModel phoneMemberModel = new SelectorModel();
				phoneMemberModel.setMemberid(s);
				phoneMemberModel.setVirtualid(jsonMap.get(s));
				senderPhoneList.add(phoneMemberModel);
			}
		}
		else if (type == 3) {
			// Mode 3 loads the booking exactly as mode 2 does. Only the buttons differ.
			MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);
			meetId = bean.getId();
			meetNo = bean.getMeetingNo();
			setSelectedTime(bean.getStartTime());
			this.time = bean.getStartTime();
			jsonMap.putAll(JSON.parseObject(bean.getData().toString(), new TypeReference<LinkedHashMap<String, String>>() {}));
			for (String s : jsonMap.keySet()) {
				SelectorModel phoneMemberModel = new SelectorModel();
				phoneMemberModel.setMemberid(s);
				phoneMemberModel.setVirtualid(jsonMap.get(s));
				senderPhoneList.add(phoneMemberModel);
			}
		}
	}

    /**
     * Builds the trailing "add" cell. Tapping it opens the contact picker, and the picker's result
     * replaces the member list.
     */
    private View newAddMember(Context context) {
        // 添加成员
        RelativeLayout memberView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.select_sender, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1);
        memberView.setLayoutParams(params);
        View view = memberView.getChildAt(0);
        // Shows how many more people can be added. For example, 3 members gives 100 - 3 = 97,
        // shown as "最多97人". Above 100 members, number goes negative and the cell keeps the
        // layout's default icon and text.
        number = 100 - senderPhoneList.size();
        if (number >= 0){
            ((ImageView) view).setImageResource(R.drawable.add_to);
            String huiyiren = "最多" + number + "人";
            view = memberView.getChildAt(1);

            ((TextView) view).setText(huiyiren);
            ((TextView) view).setTextColor(context.getResources().getColor(R.color.background_item_w));
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        memberView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
			    // In edit mode only the booking's host (realUserId) may change members. The
			    // booking is parsed again from the intent each time.
			    if (type == 2) {
				    MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);
				    if (!LoginUtil.getMemberID().equals(bean.getRealUserId())) {
					    Toast.makeText(VideoReserveActivity.this, "主持人可使用此权限", Toast.LENGTH_LONG).show();
					    return;
				    }
			    }

				// Collects the current member ids to preselect in the picker. As a side effect, it
				// stores the current user's entry in meModel the first time it is seen.
				List<String> selected = StreamSupport.stream(senderPhoneList).map(new Function<SelectorModel, String>() {
					@Override
					public String apply(SelectorModel phoneMemberModel) {
						if (meModel.size() == 0 && phoneMemberModel.getMemberid().equals(LoginUtil.getMemberID())) {
							meModel.add(phoneMemberModel);
						}
						return phoneMemberModel.getMemberid();
					}
				}).collect(Collectors.toList());
                new ContactsBuilder()
                        .addFlag(2)
                        .addFlag(16)
                        .addFlag(64)
                        .addFlag(4096)
                        .addFlag(32768)
                        .putExtra("mLimit", 99)// 选择人数上限
                        .setPresetSelected(selected)// 已经选择的
                        .setTag("search_history_chat")
                        .setKeyword(LoginUtil.getCorpID())
                        .setItemProvider(new ContactsItemProviderImpl() {
                            @Override
                            public ContactItem createItem(WeixinInfo userInfo, PickMode pickMode) {
                                // Members already chosen and the current user get PreselectedContactItem
                                // instead of the default item.
                                if (selected.contains(userInfo.getId()) || userInfo.getId().equals(LoginUtil.getMemberID())) {
                                    return new PreselectedContactItem(userInfo, pickMode);
                                }
                                return super.createItem(userInfo, pickMode);
                            }
                        })
                        .setCallback(new ContactCallback.ContactCallbackImpl() {
                            @Override
                            public boolean acceptInList(final WeixinInfo userInfo, List<WeixinInfo> selectedList) {
                                if (userInfo.getId().equals(LoginUtil.getMemberID())){
                                    return false;
                                }

                                return true;
                            }

                            @Override
                            public boolean acceptInGroup(WeixinInfo userInfo, List<WeixinInfo> selectedList) {
                                // Leaves out ids that were already selected when the picker
                                // opened.
                                if (selected.contains(userInfo.getId())) {
                                    return false;
                                }
                                return true;
                            }

                            @Override
                            public boolean isEnabled() {
                                return true;
                            }

                            @Override
                            public boolean processWithLatch(List<WeixinInfo> results, CountDownLatch latch, Context pickContext) {
                                // Joins the picked ids with commas. For example, ids a and b give
                                // "a,b" once the trailing comma is cut.
                                StringBuilder phoneBuilder = new StringBuilder();
                                for (WeixinInfo str : results) {
                                    phoneBuilder.append(str.getId());
                                    phoneBuilder.append(",");
                                }
                                if (phoneBuilder.toString().endsWith(",")) {
                                    phoneBuilder = new StringBuilder(phoneBuilder.substring(0, phoneBuilder.length() - 1));
                                }
                                // The picker returns right away through super.waitAndCountDown below;
                                // the list is replaced only when the virtual-id lookup answers.
                                MeetingHttpUtil.getInstance().GetVirtualID(phoneBuilder.toString(), new MeetingHttpUtil.httpListener() {
                                    @Override
                                    public void onFailure(String data) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(VideoReserveActivity.this, "VideoReserveActivity get id error", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(final Object result) {
                                        // A null result leaves the list as it was, with no
                                        // message.
                                        if (result!=null){
                                            JSONObject resulsss = JSON.parseObject(result + "");
                                            JSONObject data = resulsss.getJSONObject("data");
                                            // Adds this lookup's id to virtual id pairs to
                                            // paramsID, so each picked member can be given its
                                            // virtual id below.
                                            paramsID.putAll(JSON.parseObject(data.toJSONString(), new TypeReference<LinkedHashMap<String, String>>() {}));
                                            List<SelectorModel> selectorModels = StreamSupport.stream(results).map(new Function<WeixinInfo, SelectorModel>() {
                                                @Override
                                                public SelectorModel apply(WeixinInfo weixinInfo) {
                                                    SelectorModel phoneMemberModel = new SelectorModel();
                                                    // If the lookup did not return a member's id, that
                                                    // member's virtual id stays null.
                                                    phoneMemberModel.setVirtualid(paramsID.get(weixinInfo.getId()));
                                                    phoneMemberModel.setMemberid(weixinInfo.getId());
                                                    phoneMemberModel.setAvatar(weixinInfo.getAvatar());
                                                    if (weixinInfo.getId().equals(LoginUtil.getMemberID())){
                                                        containMe = true;
                                                    }
                                                    return phoneMemberModel;
                                                }
                                            }).collect(Collectors.toList());
                                            // Copies the old list before replacing it, so a failed
                                            // edit in changeMeeting can restore it.
                                            cacheList.clear();
                                            cacheList.addAll(senderPhoneList);
                                            senderPhoneList.clear();
                                            // The results never contain the current user, so
                                            // containMe normally stays false, and the entry
                                            // captured in meModel is put first to keep the user in
                                            // the meeting.
                                            if (!containMe){
                                                senderPhoneList.addAll(meModel);

                                            }
                                                senderPhoneList.addAll(selectorModels);

                                            // In edit mode the new list goes to the server at
                                            // once. In create mode it is kept locally until the
                                            // create button is pressed.
                                            if (meetId != null && type == 2) {
                                                changeMeeting();
                                            }
                                            // initMember touches views, so it is posted to the UI
                                            // thread rather than run in this callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    initMember();
                                                }
                                            });
                                        }
                                    }
                                });
                                // Releases the picker straight away, without waiting for the
                                // virtual-id lookup above.
                                return super.waitAndCountDown(results, latch);
                            }
                        }).start(VideoReserveActivity.this);
            }
        });
        return memberView;
    }

    private int number;


	private View newRemoveMember(Context context) {
		ImageButton remove = new ImageButton(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		params.setMargins(0, DataTools.dip2px(context, 5), 0, 0);
		remove.setLayoutParams(params);
		remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		LinearLayout removeLl = newMemberLinearLayout(context);
		removeLl.addView(remove);

		return removeLl;
	}

	/**
	 * One grid row. A weight sum of 4 makes each weight-1 cell take a quarter of the width, so a
	 * row holds four cells.
	 */
	private LinearLayout newMemberRow(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setWeightSum(4);
		ll.setPadding(5, 5, 5, 5);
		ll.setBackgroundColor(context.getResources().getColor(R.color.title_blue));
		return ll;
	}

	/**
	 * A vertical cell with weight 1, so it takes one of the row's four slots.
	 */
	private LinearLayout newMemberLinearLayout(Context context) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		ll.setOrientation(LinearLayout.VERTICAL);
		return ll;
	}

	private void removeMember(int memberIndex) {
		changeMeeting2(memberIndex);
	}

	// 设置时间
	private void setSelectedTime(String time) {
		time_selected = (TextView) this.findViewById(R.id.time_selected);
		if (TextUtils.isEmpty(time)) {
			time_selected.setText("请选择时间");
		} else {
			time_selected.setText(time);
		}
	}

	private void createReserveMeeting() {
		// Joins virtual ids with commas, then cuts the last character. For example, "v1,v2,"
		// becomes "v1,v2", and an empty list gives "".
		StringBuilder phoneBuilder = new StringBuilder();
		for (SelectorModel phoneMemberModel : senderPhoneList) {
			phoneBuilder.append(phoneMemberModel.getVirtualid()+",");
		}
        String phone="";
		if (phoneBuilder.toString().length() >= 1) {
			 phone = phoneBuilder.toString().substring(0, phoneBuilder.toString().length() - 1);
		}
		// The member string is built before this check, but nothing is sent and no loading dialog
		// is shown until a time exists.
		if (time  ==null){
			Toast.makeText(VideoReserveActivity.this,"请选择会议时间",Toast.LENGTH_LONG).show();
			return;
		}
		showLoadingDialog();
		MeetingHttpUtil.getInstance().CreateReserveMeeting("预约会议", time,30, phone, new MeetingHttpUtil.httpListener() {
			@Override
			public void onFailure(String data) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						Toast.makeText(VideoReserveActivity.this,"创建预约会议失败",Toast.LENGTH_LONG).show();

					}
				});
			}

			@Override
			public void onSuccess(Object result) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						Toast.makeText(VideoReserveActivity.this,"创建预约会议成功",Toast.LENGTH_LONG).show();
					}
				});
				// finish runs straight after the toast is posted, so the toast shows on the way
				// out.
				finish();
			}
		});
	}
    /**
     * Sends the whole member list and the current time as an edit of the booking. The caller must
     * fill cacheList first: the failure branch restores senderPhoneList from it, and both branches
     * clear it and redraw.
     */
    private void changeMeeting() {
		StringBuilder phoneBuilder = new StringBuilder();
		for (SelectorModel phoneMemberModel : senderPhoneList) {
			phoneBuilder.append(phoneMemberModel.getVirtualid()+",");
		}
        String phone="";
		if (phoneBuilder.toString().length() >= 1) {
			 phone = phoneBuilder.toString().substring(0, phoneBuilder.toString().length() - 1);
		}
        // With no booking id there is nothing to edit on the server, so the local list is just
        // redrawn.
        if (meetId==null){
            cacheList.clear();
			 initMember();
            return;
        }
        MeetingHttpUtil.getInstance().EditReserveMeeting("预约会议", meetId, time, 30, phone, new MeetingHttpUtil.httpListener() {
            @Override
            public void onFailure(String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        senderPhoneList.clear();
                        senderPhoneList.addAll(cacheList);
                        cacheList.clear();
						 initMember();
                        Toast.makeText(VideoReserveActivity.this,"修改预约会议失败",Toast.LENGTH_LONG).show();

                    }
                });

            }

            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheList.clear();
						 initMember();
                        Toast.makeText(VideoReserveActivity.this,"修改预约会议成功",Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }
    /**
     * A copy of senderPhoneList taken just before a change. It is restored when a server edit
     * fails and cleared after each edit outcome.
     */
    private List<SelectorModel> cacheList=new ArrayList<>();

    /**
     * Removes the member at this index. For example, position 2 of 5 leaves 4 members. An index at
     * or past the end removes nothing. Only edit mode sends the new list to the server. Modes 1
     * and 3 just redraw.
     */
    private void changeMeeting2(int position) {
		cacheList.clear();
		cacheList.addAll(senderPhoneList);
        if (position < senderPhoneList.size()){
            senderPhoneList.remove(position);
        }
	    if (type != 1 && type!=3) {
		    StringBuilder phoneBuilder = new StringBuilder();
		    for (SelectorModel phoneMemberModel : senderPhoneList) {
			    phoneBuilder.append(phoneMemberModel.getVirtualid()+",");
		    }
		    String phone="";
		    if (phoneBuilder.toString().length() >= 1) {
			    phone = phoneBuilder.toString().substring(0, phoneBuilder.toString().length() - 1);
		    }

		    if (meetId == null) {
			    cacheList.clear();
			     initMember();
			    return;
		    }
		    MeetingHttpUtil.getInstance().EditReserveMeeting("预约会议", meetId, time, 30, phone, new MeetingHttpUtil.httpListener() {
			    @Override
			    public void onFailure(String data) {
				    runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
						    senderPhoneList.clear();
						    senderPhoneList.addAll(cacheList);
						    cacheList.clear();
						     initMember();
						    Toast.makeText(VideoReserveActivity.this, "修改预约会议失败", Toast.LENGTH_LONG).show();

					    }
				    });

			    }

			    @Override
			    public void onSuccess(Object result) {
				    runOnUiThread(new Runnable() {
					    @Override
					    public void run() {
						    cacheList.clear();
						     initMember();
						    Toast.makeText(VideoReserveActivity.this, "修改预约会议成功", Toast.LENGTH_LONG).show();
					    }
				    });

			    }
		    });
	    }else
	    {
		     initMember();
		    return;
	    }
	}


    private YSXMeetingServiceListener listener;

    /**
     * Built once and stored in listener, which getListener2 shares. If getListener2 already built
     * a listener, that one is returned here instead. On every status change it connects VoIP audio
     * and opens the custom meeting screen while connecting.
     */
    private YSXMeetingServiceListener getListener() {
        if (listener == null) {
            listener = new YSXMeetingServiceListener() {
                @Override
                public void onMeetingStatusChanged(YSXMeetingStatus ysxMeetingStatus, int i, int j) {
                    YSXSdk.getInstance().getInMeetingService().getInMeetingAudioController().connectAudioWithVoIP();
                    if (ysxMeetingStatus==YSXMeetingStatus.MEETING_STATUS_CONNECTING){
                        showMeetingUi();
                    }
                    // Once in the meeting, and only if this user is host and members exist, it
                    // sends every member id except the current user's to InviteContacts. Either
                    // outcome clears the list, removes the listener and closes the screen.
                    if (ysxMeetingStatus==YSXMeetingStatus.MEETING_STATUS_INMEETING){
						if (senderPhoneList != null && senderPhoneList.size() > 0) {
							if (YSXSdk.getInstance().getInMeetingService().isMeetingHost()) {
								String meetingId = YSXSdk.getInstance().getMeetingService().getCurrentMeetingID();
								long number = YSXSdk.getInstance().getMeetingService().getCurrentMeetingNumber();
								StringBuilder phoneBuilder = new StringBuilder();
								for (int k = 0; k < senderPhoneList.size(); k++) {
									if (!StringUtils.isEmpty(senderPhoneList.get(k).getMemberid()))
										if (!senderPhoneList.get(k).getMemberid().equals(LoginUtil.getMemberID())) {
											phoneBuilder.append(senderPhoneList.get(k).getMemberid()+",");
										}
								}
								if (phoneBuilder.toString().endsWith(",")) {
									// Cuts the trailing comma. For example, "a,b," becomes "a,b".
									phoneBuilder.replace(phoneBuilder.length() - 1, phoneBuilder.length(), "");
								}
								String phones = phoneBuilder.toString();
                                MeetingHttpUtil.getInstance().InviteContacts(meetingId, phones, 1, new MeetingHttpUtil.httpListener() {
                                    @Override
                                    public void onFailure(String data) {
									    senderPhoneList.clear();
                                        YSXSdk.getInstance().getMeetingService().removeListener(listener);
                                        listener=null;
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
									    senderPhoneList.clear();
                                        YSXSdk.getInstance().getMeetingService().removeListener(listener);
                                        listener=null;
                                        finish();

                                    }
                                });
                            }
                        }
                    }
                }
            };
        }
        return listener;
    }

    /**
     * Same status handling as getListener, but it reports the started instant meeting through
     * CreateInstantMeeting with the SDK's meeting id and number. It shares the listener field, so
     * an existing listener is returned unchanged.
     */
    private YSXMeetingServiceListener getListener2() {
        if (listener == null) {
            listener = new YSXMeetingServiceListener() {
                @Override
                public void onMeetingStatusChanged(YSXMeetingStatus ysxMeetingStatus, int i, int j) {
					 YSXSdk.getInstance().getInMeetingService().getInMeetingAudioController().connectAudioWithVoIP();
					if (ysxMeetingStatus==YSXMeetingStatus.MEETING_STATUS_CONNECTING){
						showMeetingUi();
					}
					if (ysxMeetingStatus==YSXMeetingStatus.MEETING_STATUS_INMEETING){
						if (senderPhoneList != null && senderPhoneList.size() > 0) {
							if (YSXSdk.getInstance().getInMeetingService().isMeetingHost()) {
								String meetingId = YSXSdk.getInstance().getMeetingService().getCurrentMeetingID();
								long number = YSXSdk.getInstance().getMeetingService().getCurrentMeetingNumber();
								StringBuilder phoneBuilder = new StringBuilder();
								for (int k = 0; k < senderPhoneList.size(); k++) {
									if (!StringUtils.isEmpty(senderPhoneList.get(k).getMemberid()))
										if (!senderPhoneList.get(k).getMemberid().equals(LoginUtil.getMemberID())) {
											phoneBuilder.append(senderPhoneList.get(k).getMemberid()+",");
										}
								}
								if (phoneBuilder.toString().endsWith(",")) {
									phoneBuilder.replace(phoneBuilder.length() - 1, phoneBuilder.length(), "");
								}
								String phones = phoneBuilder.toString();
								int mode=1;
								// Sends member ids, not virtual ids. The current user is left out
								// as in getListener, and the mode is fixed at 1.
								MeetingHttpUtil.getInstance().CreateInstantMeeting(phones, meetingId, String.valueOf(number), "视频会议", mode, new MeetingHttpUtil.httpListener() {
									@Override
									public void onFailure(String data) {
										senderPhoneList.clear();
										YSXSdk.getInstance().getMeetingService().removeListener(listener);
										listener=null;
										finish();
									}

									@Override
									public void onSuccess(Object result) {
										senderPhoneList.clear();
										YSXSdk.getInstance().getMeetingService().removeListener(listener);
										listener=null;
										finish();

									}
								});
							}
						}
					}
                }
            };
        }
        return listener;
    }

    /**
     * Builds one member cell. The tag holds its index into senderPhoneList, which the click
     * handler uses to find the member.
     */
    private View newMemberPhoneView(Context context, SelectorModel model, int index) {
        // 成员
        RelativeLayout memberView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.select_sender_huiyi, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1);
        memberView.setLayoutParams(params);
        memberView.setTag(index);
        memberView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Joins all member ids and adds the current user if missing, then counts the
                // entries. Remove mode only toggles with more than 2 people. For example, self
                // plus two others makes 3 and toggles; self plus one does not.
                StringBuilder phoneBuilder = new StringBuilder("");
                for (SelectorModel phoneMemberModel : senderPhoneList) {
                    phoneBuilder.append(phoneMemberModel.getMemberid());
                    phoneBuilder.append(",");
                }
                if (phoneBuilder.toString().endsWith(",")) {
                    phoneBuilder = new StringBuilder(phoneBuilder.substring(0, phoneBuilder.length() - 1));
                }
                if (!phoneBuilder.toString().contains(LoginUtil.getMemberID())) {
                    phoneBuilder.append(",");
                    phoneBuilder.append(LoginUtil.getMemberID());
                }
                if (!phoneBuilder.toString().equals("") && phoneBuilder.toString().split(",").length > 2)
                {
                    // 切换移除成员状态
					isRemoveMemberState = !isRemoveMemberState;
					  initMember();
                }
                // Returning false leaves the long press unconsumed, so Android also delivers a
                // click to this cell on release.
                return false;
            }
        });
        memberView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

			    if (type == 2) {
				    MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);
				    if (!LoginUtil.getMemberID().equals(bean.getRealUserId())) {
					    Toast.makeText(VideoReserveActivity.this, "主持人可使用此权限", Toast.LENGTH_LONG).show();
					    return;
				    }
			    }

			    // In remove mode, tapping your own cell does nothing. Any other tap leaves remove
			    // mode first, then removes that member by its tagged index.
			    if (isRemoveMemberState) {
                    Integer ppp = Integer.valueOf(v.getTag() + "");
                    if (senderPhoneList .get(ppp).getMemberid().equals(LoginUtil.getMemberID())) {
                        return;
                    }
                    isRemoveMemberState = false;
                    removeMember(ppp);
                }
            }
        });
        View view = memberView.getChildAt(0);
        String nickName = "未知";
        // With no model, it shows a default head with "未知". With a model, it loads the avatar by
        // member id and leaves the name blank.
        if (model == null) {
            DefaultHeadUtil.getInstance().showHeadWithName("0",nickName, (ImageView) view);
        }else {
            HeadIconLoader.getInstance().loadHeadWithDefault(model.getMemberid(),model.getAvatar(), (ImageView) view);
            nickName = "";
        }
        view = memberView.getChildAt(1);

        ((TextView) view).setText(nickName);
        ((TextView) view).setTextColor(context.getResources().getColor(R.color.background_item_w));
        // 删除
        view = memberView.getChildAt(2);
        // The delete marker shows only in remove mode, and never on the current user's cell.
        if (isRemoveMemberState
                && !senderPhoneList.get(index).getMemberid().equals(LoginUtil.getMemberID())) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return memberView;
    }


	/**
	 * Rebuilds the whole grid from senderPhoneList: the count in the title, then the member cells,
	 * then the add cell.
	 */
	public void initMember() {
		title_message.setText("已选择"+senderPhoneList.size()+"人请发起会议电话");
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout llStack = findViewById(R.id.meetingGroupLinear);
		llStack.removeAllViews();

		LinearLayout llRow = new LinearLayout(context);
		if (senderPhoneList == null) {
			senderPhoneList = new ArrayList<>();
		}
		List<SelectorModel> arrayList2 = new ArrayList<>();
		arrayList2.addAll(senderPhoneList);
		SelectorModel tempmodel=null;
		// Moves the first entry whose id matches the current user to the front and keeps the
		// others in order. Removing inside the loop is followed at once by break, so the loop does
		// not go on over the changed list.
		for (SelectorModel model : arrayList2) {
			if (model.getMemberid().equals(LoginUtil.getMemberID())) {
				tempmodel=model;
				arrayList2.remove(model);
				break;
			}
		}
		senderPhoneList.clear();
		if (null!=tempmodel){

			senderPhoneList.add(tempmodel);
		}
		senderPhoneList.addAll(arrayList2);
		arrayList2.clear();
		int size = 0;
		// Member i goes to row i / 4, column i % 4, and a new row starts at every multiple of 4.
		// For example, 6 members fill row 0 with 4 and row 1 with 2.
		for (size = 0; size < senderPhoneList.size(); size++) {
			if (size % 4 == 0) {

				llRow = newMemberRow(context);
				llStack.addView(llRow,size/4);
			}
			View phoneView = newMemberPhoneView(context,  senderPhoneList.get(size), size);
            try{
                llRow.addView(phoneView,size%4);
            }catch (IndexOutOfBoundsException e){
                // 添加失败时跳过该成员
            }

		}
		// The add cell takes the next free column. With 6 members it goes at column 2 of row 1.
		// With 0 or 8 members, rv is 0, so a fresh row is made just for it.
		int rv = size % 4;
		if (rv == 0) {
			llRow = newMemberRow(context);
			llStack.addView(llRow,size/4);
		}
		View addMemberView = newAddMember(context);
		llRow.addView(addMemberView, rv);

	}

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // In edit mode only the host may open the time picker. Mode 3 ignores the tap. Mode 1
        // always opens it.
        if (id == R.id.meeting_time_select) {
			    if (type == 2) {
				    MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);
				    if (LoginUtil.getMemberID().equals(bean.getRealUserId())) {
					    pvTime.show();
				    }else {
					    Toast.makeText(VideoReserveActivity.this, "主持人可使用此权限", Toast.LENGTH_LONG).show();
					    return;
				    }
			    } else if (type == 3) {

			    } else {
				    pvTime.show();
			    }
        } else if (id == R.id.begin_meeting) {
				if (type == 2) {
					VideoMeetingUtil.getInstance().CheckToken(VideoReserveActivity.this, new VideoMeetingUtil.initListener() {
						@Override
						public void onFailed(String data) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(VideoReserveActivity.this,data,Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onSuccess() {
							StartMeetingNow();
						}
					});

				}
        } else if (id == R.id.begin_meeting2) {
				if (type == 3) {
					VideoMeetingUtil.getInstance().CheckToken(VideoReserveActivity.this, new VideoMeetingUtil.initListener() {
						@Override
						public void onFailed(String data) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(VideoReserveActivity.this,data,Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onSuccess() {
							startInstanceMeeting();
						}
					});

				}
        } else if (id == R.id.cancle_meeting) {
				cancleMeeting();
        } else if (id == R.id.create_meeting) {
                if (type==1){

					VideoMeetingUtil.getInstance().CheckToken(VideoReserveActivity.this, new VideoMeetingUtil.initListener() {
						@Override
						public void onFailed(String data) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(VideoReserveActivity.this,data,Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onSuccess() {
							createReserveMeeting();
						}
					});
                }
        } else if (id == R.id.goback) {
                    finish();
        }

    }

    /**
     * The custom meeting screen opens only when the SDK has customized UI turned on.
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    private void showMeetingUi(){
        if (YSXSdk.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
            Intent intent = new Intent(this, MyMeeting1Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

	/**
	 * Starts a booked meeting through the SDK. It runs only in edit mode and only for the host.
	 * meetId is passed as the second argument, and the meeting number, as a string, goes in as
	 * both the fourth argument and params.meetingNo.
	 */
	private void StartMeetingNow() {
		if (type==2){
			MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);

			if (LoginUtil.getMemberID().equals(bean.getRealUserId())) {

			}else {
				Toast.makeText(VideoReserveActivity.this, "主持人可使用此权限", Toast.LENGTH_LONG).show();
				return;
			}


			String meetingNumber = meetId;
			String userName = String.valueOf(meetNo);

			YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
			String meetingUserID = meetingNumber;
			String meetingUserType = userName;
			int userType = Integer.parseInt("0");
			YSXStartMeetingOptions options = new YSXStartMeetingOptions();
			options.no_audio = false;
			options.no_video = false;
			YSXStartMeetingParams params = new YSXStartMeetingParams4NormalUser();
			params.meetingNo  = meetingUserType;
			meetingService.startMeetingWithParams(context, meetingUserID, userType,
					meetingUserType, params, options, new YSXMessageListener() {
						@Override
						public void onCallBack(int i, final String s) {

						}
					});
			// Adds the status listener after the start call. The listener later invites the
			// members and closes the screen once this user is host in the meeting.
			YSXSdk.getInstance().getMeetingService().addListener(getListener());

		}
	}

	/**
	 * Deletes the booking by meetId. The host check applies only in edit mode. On success the
	 * screen closes right after the toast is posted.
	 */
	private void cancleMeeting() {
		if (type==2){
			MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);

			if (LoginUtil.getMemberID().equals(bean.getRealUserId())) {

			}else {
				Toast.makeText(VideoReserveActivity.this, "主持人可使用此权限", Toast.LENGTH_LONG).show();
				return;
			}
		}
		MeetingHttpUtil.getInstance().DeleteReserveMeeting(this.meetId, new MeetingHttpUtil.httpListener() {
			@Override
			public void onFailure(String data) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VideoReserveActivity.this,"取消预约会议失败",Toast.LENGTH_LONG).show();

					}
				});
			}

			@Override
			public void onSuccess(Object result) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(VideoReserveActivity.this,"取消预约会议成功",Toast.LENGTH_LONG).show();
					}
				});
				finish();
			}
		});
	}

   
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when both request and result code are 10. It replaces the list with the
        // returned "data" JSON array, and edit mode stops there without redrawing or sending the
        // change to the server.
        if (requestCode == 10 && resultCode == 10) {
            cacheList.clear();
            cacheList.addAll(senderPhoneList);
            List<SelectorModel> senderPhone = JSON
                    .parseArray(data.getStringExtra("data"), SelectorModel.class);
            senderPhoneList.clear();
            senderPhoneList.addAll(senderPhone);
            if (type==2){
                return;
            }
            if (type == 1||type==3) {
			    initMember();
            }
        }
    }

	/**
	 * Starts an instant meeting inviting the members' virtual ids. It is reached only through the
	 * mode 3 button, so the mode 2 host check does not run on that path.
	 */
	private void startInstanceMeeting() {
		if (type==2){
			MeetingListBean bean = JSON.parseObject(getIntent().getStringExtra("MeetingListBean"), MeetingListBean.class);

			if (LoginUtil.getMemberID().equals(bean.getRealUserId())) {
			}else {
				Toast.makeText(VideoReserveActivity.this, "主持人可使用此权限", Toast.LENGTH_LONG).show();
				return;
			}
		}
		YSXInstantMeetingOptions options = new YSXInstantMeetingOptions();
		options.no_video = false;
		StringBuilder phoneBuilder = new StringBuilder();
		// Skips empty virtual ids. For example, [v1, "", v2] gives "v1,v2".
		for (int k = 0; k < senderPhoneList.size(); k++) {
			if (!StringUtils.isEmpty(senderPhoneList.get(k).getVirtualid()))
					phoneBuilder.append(senderPhoneList.get(k).getVirtualid()+",");
		}
		if (phoneBuilder.toString().endsWith(",")) {
			phoneBuilder.replace(phoneBuilder.length() - 1, phoneBuilder.length(), "");
		}
		String phones = phoneBuilder.toString();
		String TOPIC = "视频会议";
		String meetingUserID = "";
		YSXSdk ysxSdk = YSXSdk.getInstance();
		YSXMeetingSettingsHelper settingsHelper = ysxSdk.getMeetingSettingsHelper();
		// Before starting, these settings join audio automatically over VoIP and leave both
		// microphone and video on.
		settingsHelper.setAutoConnectVoIPWhenJoinMeeting(true);
		settingsHelper.setMuteMyMicrophoneWhenJoinMeeting(false);
		settingsHelper.setTurnOffMyVideoWhenJoinMeeting(false);
		ysxSdk.getMeetingService().startInstantMeeting(VideoReserveActivity.this, TOPIC, meetingUserID, phones, options, new YSXMessageListener() {
			@Override
			public void onCallBack(int i, final String s) {
				Log.e("callback",s);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every callback is logged, but only codes 603 and 601 are shown to the
						// user, as "code:message".
						if (i==603)
							Toast.makeText(VideoReserveActivity.this, i+":"+s, Toast.LENGTH_SHORT).show();
						if (i==601)
							Toast.makeText(VideoReserveActivity.this, i+":"+s, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		YSXSdk.getInstance().getMeetingService().addListener(getListener2());

	}

}
