/*
 * Sample participant picker whose mode comes from the isOmpConf extra. "ompConfAddPeople" reveals
 * a button that returns fixed participants to the caller as an activity result. "ompConfnew"
 * reveals a button that creates a meeting through ConfprotocolActivity's static method. Any other
 * value, or no value, changes neither button's visibility. Pressing back closes both this screen
 * and the consent screen behind it.
 */
package com.bramero.voipapp.ui.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bramero.voipapp.R;

import java.util.ArrayList;
import java.util.List;

public class MeetingAddPeopleActivity extends Activity{
    Button ol_confaddpeople,ol_confnew;
    private String isOmpConf = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meetingaddpeople);
        initView();
        initListener();
        // 根据入口类型显示对应按钮
        isOmpConf = getIntent().getStringExtra("isOmpConf");
        // The field is read after initListener runs, but the listeners check it at click time, so
        // this order does not matter.
        if(isOmpConf!=null&&isOmpConf.equals("ompConfAddPeople")){
        	ol_confaddpeople.setVisibility(View.VISIBLE);
        }else if(isOmpConf!=null&&isOmpConf.equals("ompConfnew")){
        	ol_confnew.setVisibility(View.VISIBLE);
        }
    }
    private void initView() {
        ol_confaddpeople=(Button)findViewById(R.id.ol_confaddpeople);
        ol_confnew=(Button)findViewById(R.id.ol_confnew);
    }


    private void initListener() {
        ol_confaddpeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOmpConf!=null && isOmpConf.equals("ompConfAddPeople")){
                    // Result format: one "name#number" string in the AddNewPeople extra, plus a
                    // sendNames list whose entries each have four '#'-separated fields.
                    String sbOmp="张三"+"#"+"222222";
                    String sbOmp123= "王一一"+"#"+"12345"+"#"+"111"+"#"+"000";
                    String sbOmp1231= "李二二"+"#"+"12345"+"#"+"111"+"#"+"000";
                    List<String> abc = new ArrayList<String>();
                    abc.add(sbOmp123);
                    abc.add(sbOmp1231);
                    //创建一个Bundle对象，存放要传递的数据
                    Bundle bundle = new Bundle();
                    //创建一个意图对象
                    Intent intent = new Intent(MeetingAddPeopleActivity.this,CallDailActivity.class);
                    //将要返回的值存入Bundle对象
                    bundle.putSerializable("AddNewPeople", sbOmp);
                    // The cast holds because abc was created as an ArrayList.
                    intent.putStringArrayListExtra("sendNames",(ArrayList<String>) abc);
                    //将Bundle中的数据存入Intent，通过Intent传递数据
                    intent.putExtras(bundle);
                    //设置返回值，RESULT_OK说明操作完成
                    MeetingAddPeopleActivity.this.setResult(RESULT_OK, intent);
                    //关闭当前的Activity
                    MeetingAddPeopleActivity.this.finish();
                }
            }
        });
        ol_confnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOmpConf!=null&&isOmpConf.equals("ompConfnew")){
                    // Entries carry four fields here; ConfCreateMeeting trims each one to its
                    // first two, the name and the number.
                    String sbOmp123= "王一一"+"#"+"13800000002"+"#"+"111"+"#"+"000";
                    String sbOmp1231 = "李二二"+"#"+"123"+"#"+"111"+"#"+"000";
                    List<String> abc = new ArrayList<String>();
                    abc.add(sbOmp123);
                    abc.add(sbOmp1231);
                    // ConfCreateMeeting finishes ConfprotocolActivity.instance, so it is called
                    // only while that screen exists; otherwise the click does nothing.
                    if(ConfprotocolActivity.instance!=null){
                    	ConfprotocolActivity.ConfCreateMeeting(MeetingAddPeopleActivity.this,(ArrayList<String>) abc);
                    }
                }
            }
        });
    }

    
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            System.out.println("按下了back键   onKeyDown()");
            MeetingAddPeopleActivity.this.finish();
            if(ConfprotocolActivity.instance!=null){
                 // Also closes the consent screen, so pressing back does not land on it.
                 ConfprotocolActivity.instance.finish();
            }
            // Returns false after finishing both screens, instead of passing the key on to the
            // superclass.
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

}
