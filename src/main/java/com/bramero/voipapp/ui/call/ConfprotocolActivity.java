/*
 * Consent screen in front of meeting creation. It keeps the caller and the picker Activity class
 * from its launch Intent in static fields. Once the box is ticked and OK is pressed, it persists
 * an agreement flag and opens the picker; if the flag is already stored, the picker opens at once.
 * The picker later calls the static ConfCreateMeeting, which reads those static fields, formats up
 * to eight participants, hands them to MeetingOL and finishes the live instance, so that call only
 * works while this activity exists.
 */
package com.bramero.voipapp.ui.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.voipapp.R;

import java.util.ArrayList;

public class ConfprotocolActivity extends Activity {

	LinearLayout llback;
	CheckBox checkBox1;
	TextView pok,pcancel;
	/**
	 * Static so the static ConfCreateMeeting can reach the values set by the most recent onCreate.
	 */
	private static String userName = "";
	private static Class classLianxiren = null;
	private static final int SELECT_NEW_PARTICIPANT = 400;
    /**
     * Set in each onCreate; ConfCreateMeeting and the picker's back handling finish this screen
     * through it.
     */
    public static ConfprotocolActivity instance = null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		userName = getIntent().getStringExtra("meetingCaller");
		classLianxiren = (Class) getIntent().getSerializableExtra("classLianxiren");

		SharedPreferences sp = this.getSharedPreferences("demo", Context.MODE_PRIVATE);
		boolean bOmpProto = sp.getBoolean("omp_protocol_flag", false);
		// With consent already stored, the picker launches at once, yet the layout below is still
		// set up, so this screen stays underneath the picker.
		if(bOmpProto){
			startSelect();
		}
		setContentView(R.layout.confprotocol);
        initView();
        initListener();
	}
    private void initView() {
    	llback=(LinearLayout)findViewById(R.id.llback);
    	checkBox1=(CheckBox)findViewById(R.id.checkBox1);
    	pok=(TextView)findViewById(R.id.pok);
    	pcancel=(TextView)findViewById(R.id.pcancel);
	}
	private void initListener() {
		llback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				ConfprotocolActivity.this.finish();
			}});
		
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	          @Override
	          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	              if (isChecked) {
	                    checkBox1.setButtonDrawable(R.drawable.check_remember);
	                    pok.setClickable(true);
	                    pok.setBackgroundColor(Color.parseColor("#4271e2"));
	                    pok.setTextColor(Color.parseColor("#ffffff"));
	              }
	              else{
	                    checkBox1.setButtonDrawable(R.drawable.check_unremember);
	                    pok.setClickable(false);
	                    pok.setBackgroundColor(Color.parseColor("#e6e6e6"));
	                    pok.setTextColor(Color.parseColor("#000000"));
	              }
	          }
	          });
		pok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences sp = ConfprotocolActivity.this.getSharedPreferences("demo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("omp_protocol_flag", true);
				// commit writes synchronously, so the flag is saved before the picker starts.
				editor.commit();
				startSelect();
			}
		});
		// Must come after setOnClickListener, which makes the view clickable; this line sets OK
		// back to match the box, so it stays disabled until the box is ticked.
		pok.setClickable(checkBox1.isChecked());
		pcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ConfprotocolActivity.this.finish();
			}
		});
	}
	   private void startSelect() {
	         // When the launch Intent carried no picker class, nothing is started.
	         if (classLianxiren != null) {
	          Intent audiointent = new Intent(this, classLianxiren);
                 // The "ompConfnew" marker makes MeetingAddPeopleActivity show its new-meeting
                 // button.
                 audiointent.putExtra("isOmpConf", "ompConfnew");
                 audiointent.putStringArrayListExtra("sendName", null);
	            audiointent.putExtra("type", 2);
	            audiointent.putExtra("initCount", 1);
	            startActivity(audiointent);
	         }
	     }
	   
	   /**
	    * 发起会议
	    * 
	    * @param ctx
	    * @param receiveList 参会人列表，每项为 名字#号码#...
	    */
	  public static void ConfCreateMeeting(Context ctx,ArrayList<String> receiveList) {
		  
		    String newPeoples="";
		    if(receiveList!=null){
		    	int len;
		    	if(receiveList.size()<=8){
		    		len=receiveList.size();
		    	}else{
		    		len=8;
		    	}
		    	for (int i = 0; i < len; i++) {
	    			// Each entry needs at least two '#'-separated fields, or index [1] throws;
	    			// only the name and number are kept, so "A#1#x#y" becomes "A#1,".
	    			newPeoples += receiveList.get(i).split("#")[0]+"#"+receiveList.get(i).split("#")[1] + ",";
		    	}
				if (newPeoples.contains(",")) {
					// Drops the trailing comma, so "A#1,B#2," becomes "A#1,B#2".
					newPeoples = newPeoples.substring(0, newPeoples.length() - 1);
				}
		    	System.out.println("ttt_newpeoples:"+newPeoples);
				// An empty list gives an empty string, so no meeting is created and this screen
				// stays open.
				if(!newPeoples.equals("")){
			    	String changesubstr = newPeoples.replace(",,", ",");
			    	MeetingOL.createMeetingOmpConf(ctx,classLianxiren, userName, changesubstr);
			    	instance.finish();
				}
		    }

	    }
	

}
