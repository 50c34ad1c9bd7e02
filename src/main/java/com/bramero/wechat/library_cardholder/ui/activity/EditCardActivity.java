/*
 * Lets the user edit a business card that arrives in the intent as a CardModel, and then update
 * it, add it as a new card, or delete it on the server. onCreate inflates the layout and binds the
 * views and listeners. initData then copies the model into fixed rows: up to five phone rows and
 * two email rows, with empty entries moved to the front and unused rows hidden. Whether a
 * "picFilePath" extra is present chooses the mode: with it, the card image is shown, the delete
 * button is hidden and saving calls addBusiCard; without it, saving calls updateBusiCard. Each
 * server call runs on a new thread and posts the raw JSON reply to one of three handlers, which
 * parse it with Gson, dismiss the shared loadingDialog and finish with RESULT_OK on success.
 */
package com.bramero.wechat.library_cardholder.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bramero.wechat.library_cardholder.R;
import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.model.Common;
import com.bramero.wechat.library_cardholder.model.InterfaceService;
import com.bramero.wechat.library_cardholder.model.ModelInterface;
import com.bramero.wechat.library_cardholder.model.to.req.DelBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.req.UpdBusiCardReqBody;
import com.bramero.wechat.library_cardholder.model.to.resp.AddBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.AddBusiCardRespBody;
import com.bramero.wechat.library_cardholder.model.to.resp.DelBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.UpdBusiCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.UpdBusiCardRespBody;
import com.bramero.wechat.library_cardholder.ui.view.AutoAdjustHeightImageView;
import com.bramero.wechat.library_cardholder.ui.view.CustomLoadingDialog;
import com.bramero.wechat.library_cardholder.ui.view.DelCardDialog;
import com.bramero.wechat.library_cardholder.ui.view.SpinnerView;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.bramero.wechat.library_cardholder.util.PicFileUtil;
import com.bramero.wechat.library_cardholder.util.TitleBarUtil;

import java.util.List;

/**
 * 编辑本地名片
 */
public class EditCardActivity extends Activity{
    /** 上下文环境 */
    private Context ctx;
    /** 标题栏 */
    private ImageButton backIbtn; //返回按钮

    private TextView titleTxt; //标题栏
    private Button okBtn; //完成按钮

    //信息项
    private EditText nameEdt;//姓名
    private EditText orgEdt;//工作单位
    private EditText deptEdt;//部门
    private EditText posiEdt;//职位

    /**
     * Phone rows 0 to 4 map in order to the model's TelNum1..TelNum5 and TelType1..TelType5. Each
     * row is a layout that is shown or hidden, a delete button, a type spinner whose position is
     * the 0-based phone type, and a number field.
     */
    private RelativeLayout phone0Layout;//联系方式item
    private ImageButton delPhone0Ibtn;//删除按钮
    private SpinnerView phone0Sp; //电话类别
    private EditText phone0Edt;//电话号码

    private RelativeLayout phone1Layout;
    private ImageButton delPhone1Ibtn;
    private SpinnerView phone1Sp;
    private EditText phone1Edt;

    private RelativeLayout phone2Layout;
    private ImageButton delPhone2Ibtn;
    private SpinnerView phone2Sp;
    private EditText phone2Edt;

    private RelativeLayout phone3Layout;
    private ImageButton delPhone3Ibtn;
    private SpinnerView phone3Sp;
    private EditText phone3Edt;

    private RelativeLayout phone4Layout;
    private ImageButton delPhone4Ibtn;
    private SpinnerView phone4Sp;
    private EditText phone4Edt;

    /**
     * Reveals the next hidden phone row on click, and is hidden once the branch that reveals row 4
     * has run.
     */
    private TextView addPhoneTxt;
    
    /**
     * Email rows 0 and 1 map to Email1 and Email2 and follow the same show, hide and shift-up
     * rules as the phone rows.
     */
    private RelativeLayout email0Layout;//电子邮件item
    private ImageButton delEmail0Ibtn;//删除按钮
    private EditText email0Edt;//邮件地址

    private RelativeLayout email1Layout;//电子邮件item
    private ImageButton delEmail1Ibtn;//删除按钮
    private EditText email1Edt;//邮件地址

    private TextView addEmailTxt;

    //地址信息
    private EditText addrEdt;//地址信息
    private EditText postEdt;//邮编

    /**
     * Hidden in add mode, when picFilePath is set.
     */
    private Button delCardBtn;//删除本地名片

    /**
     * Set only from the "picFilePath" extra. When non-null, the screen works in add mode: it
     * previews the image, hides delCardBtn, and saving calls addBusiCard instead of
     * updateBusiCard.
     */
    private String picFilePath;//名片图片文件路径

    /**
     * Shows the card image in add mode and is hidden otherwise.
     */
    private AutoAdjustHeightImageView preImg;

    //编辑的卡片
    private CardModel sortModel;

    /** 加载对话框 */
    private CustomLoadingDialog loadingDialog;

    /**
     * Receives the raw reply of deleteBusiCard from the worker thread started in delCard. It is
     * created while the activity is constructed, so it is bound to the main thread's looper, and
     * this callback can touch views and finish the activity.
     */
    private Handler delHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A null or empty reply, and a reply that Gson parses to null, both end with a failure
            // toast and leave the screen open with the loading dialog already dismissed.
            String str = (String) msg.obj;
            loadingDialog.dismiss();
            if (str == null || str.length() == 0) {
                Toaster.show(ctx, "删除失败");
                return false;
            }
            Gson gson = new GsonBuilder().create();
            DelBusiCardResp entity =
                    gson.fromJson(str, DelBusiCardResp.class);
            if (entity == null) {
                Toaster.show(ctx, "删除失败");
                return false;
            }
            // Only the code "0000" counts as success; any other code shows the server's
            // response_desc. Returning false lets the Handler's own handleMessage run as well, and
            // that method is empty in the base class.
            if (!entity.getResponse_code().equals("0000")) {
                Toaster.show(ctx, entity.getResponse_desc());
                return false;
            }
            //回传参数 告知上一层数据已经改变
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads delCardSuccess=true to learn that the card was removed rather than
            // updated.
            bundle.putSerializable("delCardSuccess", true);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK,intent);
            finish();
            return false;
        }
    });

    /**
     * Handles the reply of updateBusiCard, which updateData posts when picFilePath is null. The
     * null and empty checks match delHandler, but failures show 加载失败.
     */
    private Handler updCardHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String str = (String) msg.obj;
            loadingDialog.dismiss();
            if (str == null || str.length() == 0) {
                Toaster.show(ctx, "加载失败");
                return false;
            }
            Gson gson = new GsonBuilder().create();
            UpdBusiCardResp entity =
                    gson.fromJson(str, UpdBusiCardResp.class);
            if (entity == null) {
                Toaster.show(ctx, "加载失败");
                return false;
            }
            // "-1004" is checked before the generic failure branch, so it gets an alert instead of
            // a toast. The alert's 查看 button opens the already stored card through gotoIdCard, and
            // this screen stays open.
            if (entity.getResponse_code().equals("-1004")) {
                InterfaceService.getListener().showAlertDlg(ctx, "该名片已经在名片夹中，点击查看", "查看", new ModelInterface.AlertDlgOkBtnOnClickListener() {
                    @Override
                    public void onClick() {
                        gotoIdCard();
                    }
                });
                return false;
            }
            if (!entity.getResponse_code().equals("0000")) {
                Toaster.show(ctx, entity.getResponse_desc());
                return false;
            }
            // response_body is itself a JSON string, so it is parsed a second time into the body
            // type. The body is passed back whole under updBusiCardRespBody, together with
            // delCardSuccess=false.
            UpdBusiCardRespBody entityBody=gson.fromJson(entity.getResponse_body(),UpdBusiCardRespBody.class);
            //回传参数 告知上一层数据已经改变
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("delCardSuccess", false);
            bundle.putSerializable("updBusiCardRespBody", entityBody);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK,intent);
            finish();
            return false;
        }
    });

    /**
     * Handles the reply of addBusiCard, used when picFilePath is set. Checks run in the same order
     * as in updCardHandler, but on success the result intent carries no extras, so the caller sees
     * only RESULT_OK.
     */
    private Handler addCardHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            String str = (String) msg.obj;
            loadingDialog.dismiss();
            if (str == null || str.length() == 0) {
                Toaster.show(ctx, "加载失败");
                return false;
            }
            Gson gson = new GsonBuilder().create();
            AddBusiCardResp entity =
                    gson.fromJson(str, AddBusiCardResp.class);
            if (entity == null) {
                Toaster.show(ctx, "加载失败");
                return false;
            }
            if(entity.getResponse_code().equals("-1004")){
                InterfaceService.getListener().showAlertDlg(ctx, "该名片已经在名片夹中，点击查看", "查看", new ModelInterface.AlertDlgOkBtnOnClickListener() {
                    @Override
                    public void onClick() {
                        gotoIdCard();
                    }
                });
                return false;
            }
            if(!entity.getResponse_code().equals("0000")){
                Toaster.show(ctx, entity.getResponse_desc());
                return false;
            }
            AddBusiCardRespBody entityBody=gson.fromJson(entity.getResponse_body(),AddBusiCardRespBody.class);
            //回传参数 告知上一层数据已经改变
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK,intent);
            finish();
            return false;
        }
    });

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because findView looks the views up in it.
		// initView must run before initData, which writes the model into those views.
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_edit);
		ctx = EditCardActivity.this;
		initView();
        initData();
	}

    /**
     * 初始化界面控件
     */
    private void initView() {
        // Tints the title bar with color_5da8de through TitleBarUtil before the views are bound.
        TitleBarUtil util=new TitleBarUtil();
        util.getTitleBarColor(EditCardActivity.this,R.color.color_5da8de);
        findView();
        setListener();
        titleTxt.setText("编辑名片");
        okBtn.setText("完成");
    }

    /**
     * Binds every field to its view in activity_card_edit. The listeners and init methods
     * dereference these fields without null checks, so each id must exist in that layout.
     */
    private void findView(){
        backIbtn = (ImageButton) findViewById(R.id.ib_topbar_back);
        titleTxt=(TextView)findViewById(R.id.tv_topbar_title);
        okBtn = (Button) findViewById(R.id.btn_edit);
        nameEdt = (EditText)findViewById(R.id.et_name);
        orgEdt = (EditText)findViewById(R.id.et_org);
        deptEdt = (EditText)findViewById(R.id.et_dept);
        posiEdt = (EditText)findViewById(R.id.et_posi);

        phone0Layout = (RelativeLayout) findViewById(R.id.rl_phone0);
        delPhone0Ibtn = (ImageButton) findViewById(R.id.ib_phone0_del);
        phone0Sp = (SpinnerView)findViewById(R.id.sp_phone0_type);
        phone0Edt = (EditText)findViewById(R.id.et_phone0_num);

        phone1Layout = (RelativeLayout) findViewById(R.id.rl_phone1);
        delPhone1Ibtn = (ImageButton) findViewById(R.id.ib_phone1_del);
        phone1Sp = (SpinnerView)findViewById(R.id.sp_phone1_type);
        phone1Edt = (EditText)findViewById(R.id.et_phone1_num);

        phone2Layout = (RelativeLayout) findViewById(R.id.rl_phone2);
        delPhone2Ibtn = (ImageButton) findViewById(R.id.ib_phone2_del);
        phone2Sp = (SpinnerView)findViewById(R.id.sp_phone2_type);
        phone2Edt = (EditText)findViewById(R.id.et_phone2_num);

        phone3Layout = (RelativeLayout) findViewById(R.id.rl_phone3);
        delPhone3Ibtn = (ImageButton) findViewById(R.id.ib_phone3_del);
        phone3Sp = (SpinnerView)findViewById(R.id.sp_phone3_type);
        phone3Edt = (EditText)findViewById(R.id.et_phone3_num);

        phone4Layout = (RelativeLayout) findViewById(R.id.rl_phone4);
        delPhone4Ibtn = (ImageButton) findViewById(R.id.ib_phone4_del);
        phone4Sp = (SpinnerView)findViewById(R.id.sp_phone4_type);
        phone4Edt = (EditText)findViewById(R.id.et_phone4_num);

        addPhoneTxt = (TextView) findViewById(R.id.tv_add_phone);
        
        email0Layout = (RelativeLayout)findViewById(R.id.rl_email0);
        delEmail0Ibtn = (ImageButton)findViewById(R.id.ib_emial0_del);
        email0Edt = (EditText)findViewById(R.id.et_emial0_num);

        email1Layout=(RelativeLayout)findViewById(R.id.rl_email1);
        delEmail1Ibtn=(ImageButton)findViewById(R.id.ib_emial1_del);
        email1Edt=(EditText)findViewById(R.id.et_emial1_num);

        addEmailTxt = (TextView)findViewById(R.id.tv_add_email);

        addrEdt = (EditText)findViewById(R.id.et_addr);
        postEdt = (EditText)findViewById(R.id.et_post);
        delCardBtn = (Button)findViewById(R.id.btn_del_card);
        preImg=(AutoAdjustHeightImageView)findViewById(R.id.iv_card);
    }

    /**
     * 初始化事件
     */
    private void setListener(){
        // Wires the title bar buttons, the per-row delete buttons, the two add links and the card
        // delete button. Every row delete goes through a confirmation dialog before any view
        // changes.
        backIbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only spaces are stripped before the emptiness check. A name of nothing but
                // spaces is rejected and updateData is not called, while other blank characters
                // such as tabs pass the check.
                if(nameEdt.getText().toString().replace(" ","").length() == 0){
                    Toaster.show(ctx,"用户名必填");
                    return;
                }
                updateData();
            }
        });
        delPhone0Ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               delPhone0IbtnClick();
            }
        });
        delPhone1Ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPhone1IbtnClick();
            }
        });
        delPhone2Ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPhone2IbtnClick();
            }
        });
        delPhone3Ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPhone3IbtnClick();
            }
        });
        delPhone4Ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPhone4IbtnClick();
            }
        });
        delEmail0Ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEmail0IbtnClick();
            }
        });
        delEmail1Ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEmail1IbtnClick();
            }
        });
        addPhoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the first hidden row in the order 0 to 4. The add link is hidden only in
                // the branch that reveals row 4, and if all five rows are already visible a click
                // does nothing.
                if(phone0Layout.getVisibility() == View.GONE){
                    phone0Layout.setVisibility(View.VISIBLE);
                } else if(phone1Layout.getVisibility() == View.GONE){
                    phone1Layout.setVisibility(View.VISIBLE);
                } else if(phone2Layout.getVisibility() == View.GONE){
                    phone2Layout.setVisibility(View.VISIBLE);
                } else if(phone3Layout.getVisibility() == View.GONE){
                    phone3Layout.setVisibility(View.VISIBLE);
                } else if(phone4Layout.getVisibility() == View.GONE){
                    phone4Layout.setVisibility(View.VISIBLE);
                    addPhoneTxt.setVisibility(View.GONE);
                }
            }
        });
        addEmailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for the two email rows: row 0 first, then row 1, which also hides the
                // add link.
                if(email0Layout.getVisibility() == View.GONE){
                    email0Layout.setVisibility(View.VISIBLE);
                } else if(email1Layout.getVisibility() == View.GONE){
                    email1Layout.setVisibility(View.VISIBLE);
                    addEmailTxt.setVisibility(View.GONE);
                }
            }
        });
        delCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the dialog's clear button is pressed, and the dialog is
                // dismissed before delCard shows its loading dialog.
                final DelCardDialog delCardDialog = DelCardDialog.getInstance(EditCardActivity.this);
                delCardDialog.buildDlg("是否删除该名片？", "删除");
                delCardDialog.show();
                delCardDialog.setClearButtonClickListener(new DelCardDialog.ClearButtonClickListener() {

                    @Override
                    public void onClearClick() {
                        delCardDialog.dismiss();
                        delCard();
                    }
                });
            }
        });
    }

    //初始化数据
    private void initData(){
        //解析从外面传递过来的数据
        Intent intent = getIntent();
        // Without a sortModel extra the method returns at once. The rows then keep whatever the
        // layout defines, and picFilePath stays null.
        sortModel = (CardModel) intent.getSerializableExtra("sortModel");
        if(sortModel == null){
            return;
        }
        // picFilePath changes only here, so it keeps the mode fixed for the whole life of the
        // screen.
        if(intent.hasExtra("picFilePath")){
            picFilePath = intent.getStringExtra("picFilePath");
        }
        if(picFilePath != null){
            // Add mode shows the picked image file, and the delete button is hidden.
            Bitmap bitmap = PicFileUtil.getLoacalBitmap(picFilePath);
            preImg.setImageBitmap(bitmap);
            delCardBtn.setVisibility(View.GONE);
            // 获取屏幕的宽度
            WindowManager wm = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            int screenW = wm.getDefaultDisplay().getWidth();

            // w is the larger of the bitmap width and the screen width, and h is three fifths of
            // w, so the ratio passed to preImg is always 5/3 whatever the sizes. For a 1080 px
            // screen and an 800 px bitmap, w = 1080, h = 648 and w/h ≈ 1.667.
            double w=(bitmap.getWidth() >screenW? bitmap.getWidth():screenW);
            double h=3*w/5;

            Log.i("screenW--->", ""+screenW);
            Log.i("width--->", w+"");
            Log.i("height--->", h+"");
            preImg.setAspectRatio(w/h);
        } else {
            preImg.setVisibility(View.GONE);
        }
        // Each of the four init calls reads only sortModel and writes its own group of views.
        initBaseDataInfo();
        initContactDataInfo();
        initEmailDataInfo();
        initAddrDataInfo();
    }
    
    /**
     * Copies name, company, department and title straight from the model, with no reordering.
     */
    private void initBaseDataInfo(){
    	nameEdt.setText(sortModel.getName());
        orgEdt.setText(sortModel.getCompany());
        deptEdt.setText(sortModel.getDepartment());
        posiEdt.setText(sortModel.getTitle());
    }

    /**
     * 各个标签是否显示
     */
    private void initContactDataInfo(){
        // Each stored type is a 1-based number string and the spinner is 0-based, so "1" becomes
        // position 0. A null or non-numeric type throws inside parseInt and falls back to position
        // 0. updateData adds the 1 back when saving.
        int type0=0;
        try {
            type0 = Integer.parseInt(sortModel.getTelType1())-1;
        } catch (Exception e) {
            e.printStackTrace();
            type0=0;
        }
    	String num0 = sortModel.getTelNum1();

        int type1=0;
        try {
            type1 = Integer.parseInt(sortModel.getTelType2())-1;
        } catch (Exception e) {
            e.printStackTrace();
            type1=0;
        }
        String num1 = sortModel.getTelNum2();

        int type2=0;
        try {
            type2 = Integer.parseInt(sortModel.getTelType3())-1;
        } catch (Exception e) {
            e.printStackTrace();
            type2=0;
        }
        String num2 = sortModel.getTelNum3();

        int type3=0;
        try {
            type3 = Integer.parseInt(sortModel.getTelType4())-1;
        } catch (Exception e) {
            e.printStackTrace();
            type3=0;
        }
        String num3 = sortModel.getTelNum4();

        int type4=0;
        try {
            type4 = Integer.parseInt(sortModel.getTelType5())-1;
        } catch (Exception e) {
            e.printStackTrace();
            type4=0;
        }
        String num4 = sortModel.getTelNum5();

        //重新整理集合列表：去掉空号码，后面的号码依次前移
        for (int i = 0; i < 4; i++) {
        // A null number is not treated as empty here, so it is not shifted out, but the display
        // step below still hides its row.
        if(num0 != null && num0.length()==0){
            type0=type1;
            num0=num1;
            type1=type2;
            num1=num2;
            type2=type3;
            num2=num3;
            type3=type4;
            num3=num4;
            type4=0;
            num4="";
        } else if (num1 != null && num1.length()==0) {
            type1=type2;
            num1=num2;
            type2=type3;
            num2=num3;
            type3=type4;
            num3=num4;
            type4=0;
            num4="";
        } else if (num2 != null && num2.length()==0){
            type2=type3;
            num2=num3;
            type3=type4;
            num3=num4;
            type4=0;
            num4="";
        } else if (num3 != null && num3.length()==0) {
            type3=type4;
            num3=num4;
            type4=0;
            num4="";
        }
        }
        // A row is shown with its type and number only when its number is non-empty; otherwise it
        // is hidden. The add link and the delete handlers read row visibility to tell which slots
        // are in use.
        if(num0!=null && num0.length()>0){
            phone0Sp.setSelection(type0);
            phone0Edt.setText(num0);
            phone0Layout.setVisibility(View.VISIBLE);
        } else {
            phone0Layout.setVisibility(View.GONE);
        }

        if(num1!=null && num1.length()>0){
            phone1Sp.setSelection(type1);
            phone1Edt.setText(num1);
            phone1Layout.setVisibility(View.VISIBLE);
        } else {
            phone1Layout.setVisibility(View.GONE);
        }

        if(num2!=null && num2.length()>0){
            phone2Sp.setSelection(type2);
            phone2Edt.setText(num2);
            phone2Layout.setVisibility(View.VISIBLE);
        } else {
            phone2Layout.setVisibility(View.GONE);
        }

        if(num3!=null && num3.length()>0){
            phone3Sp.setSelection(type3);
            phone3Edt.setText(num3);
            phone3Layout.setVisibility(View.VISIBLE);
        } else {
            phone3Layout.setVisibility(View.GONE);
        }

        if(num4!=null && num4.length()>0){
            phone4Sp.setSelection(type4);
            phone4Edt.setText(num4);
            phone4Layout.setVisibility(View.VISIBLE);
        } else {
            phone4Layout.setVisibility(View.GONE);
        }

        // The add link is hidden only when all five numbers are present, matching the add link's
        // own rule of hiding itself once row 4 is revealed.
        if(num0!=null && num0.length()>0
                && num1!=null && num1.length()>0
                && num2!=null && num2.length()>0
                && num3!=null && num3.length()>0
                && num4!=null && num4.length()>0){
            addPhoneTxt.setVisibility(View.GONE);
        } else {
            addPhoneTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 邮件信息
     */
    private void initEmailDataInfo(){
        // Only one shift is needed for two slots: if the first address is an empty string, the
        // second moves up and the second slot is emptied. A null first address is left in place
        // and hides row 0.
        String emailAddr0=sortModel.getEmail1();
        String emailAddr1=sortModel.getEmail2();
        //重新整理集合
        if(emailAddr0 != null && emailAddr0.length()==0){
            emailAddr0=emailAddr1;
            emailAddr1="";
        }
        // A row with an address is filled but not made visible here, so it keeps the visibility
        // from the layout. A row without one is hidden.
        if(emailAddr0!=null && emailAddr0.length()>0){
        	email0Edt.setText(emailAddr0);
        } else {
            email0Layout.setVisibility(View.GONE);
        }
 
        if(emailAddr1!=null && emailAddr1.length()>0){
        	email1Edt.setText(emailAddr1);
        } else {
            email1Layout.setVisibility(View.GONE);
        }
        
        // The add link is shown whenever at least one of the two addresses is missing.
        if(emailAddr0!=null && emailAddr0.length()>0
        		&& emailAddr1!=null && emailAddr1.length()>0){
            addEmailTxt.setVisibility(View.GONE);
        } else {
        	addEmailTxt.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Address and post code are copied as they are, with no reordering.
     */
    private void initAddrDataInfo(){
        addrEdt.setText(sortModel.getAddr());
        String postcode = sortModel.getPostCode();
        postEdt.setText(postcode);
    }

    /**
     * Deleting row 0 shifts the type and number of every later row up one and hides the highest
     * visible row, so no gap opens between rows that were shown in order. The branch is chosen by
     * the highest visible row: with rows 0 to 2 shown, row 0 takes row 1's values, row 1 takes row
     * 2's, and row 2 is cleared, reset to type 0 and hidden.
     */
    private void delPhone0IbtnClick(){
        // Nothing changes until the user confirms in the dialog shown through InterfaceService's
        // listener.
        InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
            @Override
            public void onClick() {
                if(phone4Layout.getVisibility()==View.VISIBLE){
                    phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
                    phone0Edt.setText(phone1Edt.getText());
                    phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
                    phone1Edt.setText(phone2Edt.getText());
                    phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
                    phone2Edt.setText(phone3Edt.getText());
                    phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
                    phone3Edt.setText(phone4Edt.getText());
                    phone4Sp.setSelection(0);
                    phone4Edt.setText("");
                    phone4Layout.setVisibility(View.GONE);
                } else if(phone3Layout.getVisibility()==View.VISIBLE){
                    phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
                    phone0Edt.setText(phone1Edt.getText());
                    phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
                    phone1Edt.setText(phone2Edt.getText());
                    phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
                    phone2Edt.setText(phone3Edt.getText());
                    phone3Sp.setSelection(0);
                    phone3Edt.setText("");
                    phone3Layout.setVisibility(View.GONE);
                } else if(phone2Layout.getVisibility()==View.VISIBLE){
                    phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
                    phone0Edt.setText(phone1Edt.getText());
                    phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
                    phone1Edt.setText(phone2Edt.getText());
                    phone2Sp.setSelection(0);
                    phone2Edt.setText("");
                    phone2Layout.setVisibility(View.GONE);
                } else if(phone1Layout.getVisibility()==View.VISIBLE){
                    phone0Sp.setSelection(phone1Sp.getSelectedItemPosition());
                    phone0Edt.setText(phone1Edt.getText());
                    phone1Sp.setSelection(0);
                    phone1Edt.setText("");
                    phone1Layout.setVisibility(View.GONE);
                } else {
                    phone0Edt.setText("");
                    phone0Layout.setVisibility(View.GONE);
                }
                // A slot is free after every branch, so the add link is shown again.
                addPhoneTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Same shift-up rule as for row 0, starting at row 1; row 0 is untouched.
     */
    private void delPhone1IbtnClick(){
        InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
            @Override
            public void onClick() {
                if(phone4Layout.getVisibility()==View.VISIBLE){
                    phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
                    phone1Edt.setText(phone2Edt.getText());
                    phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
                    phone2Edt.setText(phone3Edt.getText());
                    phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
                    phone3Edt.setText(phone4Edt.getText());
                    phone4Sp.setSelection(0);
                    phone4Edt.setText("");
                    phone4Layout.setVisibility(View.GONE);
                } else if(phone3Layout.getVisibility()==View.VISIBLE){
                    phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
                    phone1Edt.setText(phone2Edt.getText());
                    phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
                    phone2Edt.setText(phone3Edt.getText());
                    phone3Sp.setSelection(0);
                    phone3Edt.setText("");
                    phone3Layout.setVisibility(View.GONE);
                } else if(phone2Layout.getVisibility()==View.VISIBLE){
                    phone1Sp.setSelection(phone2Sp.getSelectedItemPosition());
                    phone1Edt.setText(phone2Edt.getText());
                    phone2Sp.setSelection(0);
                    phone2Edt.setText("");
                    phone2Layout.setVisibility(View.GONE);
                } else {
                    phone1Sp.setSelection(0);
                    phone1Edt.setText("");
                    phone1Layout.setVisibility(View.GONE);
                }
                addPhoneTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Same shift-up rule starting at row 2; only rows 3 and 4 can move up.
     */
    private void delPhone2IbtnClick(){
        InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
            @Override
            public void onClick() {
                if(phone4Layout.getVisibility()==View.VISIBLE){
                    phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
                    phone2Edt.setText(phone3Edt.getText());
                    phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
                    phone3Edt.setText(phone4Edt.getText());
                    phone4Sp.setSelection(0);
                    phone4Edt.setText("");
                    phone4Layout.setVisibility(View.GONE);
                } else if(phone3Layout.getVisibility()==View.VISIBLE){
                    phone2Sp.setSelection(phone3Sp.getSelectedItemPosition());
                    phone2Edt.setText(phone3Edt.getText());
                    phone3Sp.setSelection(0);
                    phone3Edt.setText("");
                    phone3Layout.setVisibility(View.GONE);
                } else {
                    phone2Sp.setSelection(0);
                    phone2Edt.setText("");
                    phone2Layout.setVisibility(View.GONE);
                }
                addPhoneTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Row 4 moves into row 3 if it is shown; otherwise row 3 itself is cleared and hidden.
     */
    private void delPhone3IbtnClick(){
        InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
            @Override
            public void onClick() {
                if(phone4Layout.getVisibility()==View.VISIBLE){
                    phone3Sp.setSelection(phone4Sp.getSelectedItemPosition());
                    phone3Edt.setText(phone4Edt.getText());
                    phone4Sp.setSelection(0);
                    phone4Edt.setText("");
                    phone4Layout.setVisibility(View.GONE);
                } else {
                    phone3Sp.setSelection(0);
                    phone3Edt.setText("");
                    phone3Layout.setVisibility(View.GONE);
                }
                addPhoneTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Row 4 is the last slot, so it is cleared, reset to type position 0 and hidden, with no
     * shifting.
     */
    private void delPhone4IbtnClick(){
        InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
            @Override
            public void onClick() {
                phone4Sp.setSelection(0);
                phone4Edt.setText("");
                phone4Layout.setVisibility(View.GONE);
                addPhoneTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * If row 1 is visible, its address moves up into row 0 and row 1 is hidden. Otherwise row 0
     * itself is cleared and hidden.
     */
    private void delEmail0IbtnClick(){
        InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
            @Override
            public void onClick() {
                if(email1Layout.getVisibility() == View.VISIBLE){
                    email0Edt.setText(email1Edt.getText());
                    email1Edt.setText("");
                    email1Layout.setVisibility(View.GONE);
                } else {
                    email0Edt.setText("");
                    email0Layout.setVisibility(View.GONE);
                }
                addEmailTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Row 1 is the last email slot, so it is only cleared and hidden.
     */
    private void delEmail1IbtnClick(){
        InterfaceService.getListener().showAlertDlg(ctx, "确定删除？", " 确定", new ModelInterface.AlertDlgOkBtnOnClickListener() {
            @Override
            public void onClick() {
                email1Edt.setText("");
            	email1Layout.setVisibility(View.GONE);
                addEmailTxt.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Closes without saving and without calling setResult, so the caller receives RESULT_CANCELED
     * by default.
     */
    private void back(){
        		finish();
    }

    /**
     * 删除本地名片
     */
    private void delCard(){
        // A new loading dialog is created for each request and stored in the shared field that
        // delHandler dismisses.
        loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在删除数据...");
        loadingDialog.show();
        // The server call runs on a plain thread. Its reply string is posted unchanged to
        // delHandler, which checks it for null or empty on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DelBusiCardReqBody reqBody=new DelBusiCardReqBody();
                reqBody.setBusiCardId(sortModel.getBusiCardId());
                reqBody.setServiceNum(Common.userPhoneNum);
                String str= InterfaceService.getListener().deleteBusiCard("10013",reqBody);
                Message msg = new Message();
                msg.obj = str;
                delHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 更新数据
     */
    private void updateData() {
        // The dialog is shown on the main thread before the worker starts, and whichever handler
        // receives the reply dismisses it.
        loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed, "正在刷新数据...");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdBusiCardReqBody reqBody=new UpdBusiCardReqBody();
                reqBody.setServiceNum(Common.userPhoneNum);
                // The card id from the model is sent in both modes.
                reqBody.setBusiCardId(sortModel.getBusiCardId());
                //----------------------填充reqBody-------------------------------

                reqBody.setName(nameEdt.getText().toString());
                reqBody.setCompany(orgEdt.getText().toString());
                reqBody.setDepartment(deptEdt.getText().toString());
                reqBody.setTitle(posiEdt.getText().toString());

                String phoneNumber0 = phone0Edt.getText().toString();
                // Spinner positions are sent as 1-based strings, the inverse of
                // initContactDataInfo: position 0 becomes "1" and position 2 becomes "3".
                String phoneType0 = (phone0Sp.getSelectedItemPosition()+1)+"";
                String phoneNumber1 = phone1Edt.getText().toString();
                String phoneType1  = (phone1Sp.getSelectedItemPosition()+1)+"";
                String phoneNumber2 = phone2Edt.getText().toString();
                String phoneType2  = (phone2Sp.getSelectedItemPosition()+1)+"";
                String phoneNumber3 = phone3Edt.getText().toString();
                String phoneType3  = (phone3Sp.getSelectedItemPosition()+1)+"";
                String phoneNumber4 = phone4Edt.getText().toString();
                String phoneType4  = (phone4Sp.getSelectedItemPosition()+1)+"";
                // Rows are sent by fixed position whether shown or hidden, so TelNum1..TelNum5
                // follow the on-screen order of rows 0 to 4.
                reqBody.setTelNum1(phoneNumber0);
                reqBody.setTelType1(phoneType0);
                reqBody.setTelNum2(phoneNumber1);
                reqBody.setTelType2(phoneType1);
                reqBody.setTelNum3(phoneNumber2);
                reqBody.setTelType3(phoneType2);
                reqBody.setTelNum4(phoneNumber3);
                reqBody.setTelType4(phoneType3);
                reqBody.setTelNum5(phoneNumber4);
                reqBody.setTelType5(phoneType4);

                reqBody.setAddr(addrEdt.getText().toString());
                reqBody.setPostCode(postEdt.getText().toString());
                reqBody.setEmail1(email0Edt.getText().toString());
                reqBody.setEmail2(email1Edt.getText().toString());

                Message msg = new Message();
                // picFilePath chooses both the call and the handler that gets its reply. When it
                // is null an existing card is updated; otherwise a new card is added from the same
                // request body.
                if(picFilePath == null){
                    msg.obj=InterfaceService.getListener().updateBusiCard("10014", reqBody);
                    updCardHandler.sendMessage(msg);
                } else {
                    msg.obj=InterfaceService.getListener().addBusiCard("10014", reqBody);
                    addCardHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * 跳转到idcard
     */
    private void gotoIdCard(){
        // Looks the card up under the name currently in the form, which is the name just sent to
        // the server.
        String name = nameEdt.getText().toString();

        // searchCardList may return several matches, but only an exact name match is accepted.
        // With several exact matches, the last one in the list wins because the loop does not
        // break.
        List<CardModel> cardModels=CardCacheDataMgr.getInstance().searchCardList(ctx,name);
        if(cardModels == null || cardModels.size() == 0){
            Toaster.show(ctx, "联系人不存在");
            return;
        }
        CardModel cardModel = null;
        for(CardModel sm:cardModels){
            if (sm.getName().equals(name)) {
                cardModel = sm;
            }
        }
        if(cardModel == null){
            Toaster.show(ctx,"联系人不存在");
            return;
        }
        // Opens the detail screen with the cached model under the same sortModel key this screen
        // reads, and leaves this screen open underneath.
        Intent intent = new Intent(ctx, CardDetailActivity.class);
        //创建bundler
        Bundle bundler = new Bundle();
        bundler.putSerializable("sortModel",cardModel);
        intent.putExtras(bundler);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the title bar's back button, and the event is then
        // still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

}
