/*
 * Adapts a list of ContactLocalNumBean entries to rows that show a description and a number, with
 * call and message buttons. Callers supply data through setContactList and must call
 * setContextAndCallType before any row binds, because bind calls equals on callType, and the
 * normal dial and SMS paths need context. For "voip", setActivityAndAccount must also supply the
 * activity and display account that are handed to CallVoipDiloag. Row views are recycled with an
 * AlphaViewHolder kept as the view tag, and every click on a row is handled by that holder's
 * onClick.
 */
package com.bramero.vwechat.managecompany.view.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.ContactLocalNumBean;
import com.bramero.vwechat.view.CallVoipDiloag;

import java.util.List;

public class ContactNumAdapter extends BaseAdapter
{
    
    /**
     * May be null, and getCount then reports 0.
     */
    private List<ContactLocalNumBean> contactList;
    /**
     * These four fields are set only by the two setters below, not by a constructor, so each stays
     * null until its setter runs.
     */
    Context context;
    String callType;
    String  voipAccount;
    Activity activity;


    /**
     * Keeps the caller's list reference as is and redraws the visible rows.
     */
    public void setContactList(List<ContactLocalNumBean> data)
    {
        this.contactList = data;
        notifyDataSetChanged();
    }

    @Override
    public ContactLocalNumBean getItem(int position)
    {
        // Positions at or past the end return null instead of throwing, e.g. position 3 on a
        // 3-item list.
        if (position >= getCount()) return null;
        return contactList.get(position);
    }
    public void setContextAndCallType(Context context,String callType)
    {
        this.context=context;
        this.callType=callType;
    }

    /**
     * Only the voip dial path reads these two values.
     */
    public void setActivityAndAccount(Activity activity,String account){
        this.voipAccount = account;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        return contactList == null ? 0 : contactList.size();
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	
        BaseViewHolder holder;
        if (convertView == null)
        {
            // Inflating with a null parent means the root's layout params are not applied from the
            // list.
            convertView= View.inflate(parent.getContext(), R.layout.localcontactnumbean,null);
            holder = new AlphaViewHolder(convertView);
            // Keeping the holder as the tag lets recycled views skip findViewById and listener
            // setup.
            convertView.setTag(holder);
        }
        else
        {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }
    /**
     * Base holder whose constructor ignores the view, so subclasses look up their own child views.
     */
    private abstract class BaseViewHolder
    {
        BaseViewHolder(View itemView)
        {
        }
        
        abstract void bind(ContactLocalNumBean data);
    }
    
    private class AlphaViewHolder extends BaseViewHolder implements View.OnClickListener
    {
        TextView nameView;
        TextView numberView;
        ImageButton callButton;
        ImageButton messageButton;
        
        /**
         * Listeners are registered once, at inflate time. Clicks read numberView's current text,
         * so they always act on whichever row was last bound into this view.
         */
        AlphaViewHolder(View itemView)
        {
            super(itemView);
            nameView=itemView.findViewById(R.id.name2ofnum);
            numberView=itemView.findViewById(R.id.telofnum);
            callButton=itemView.findViewById(R.id.contactNum);
            messageButton=itemView.findViewById(R.id.contactMsg);
            nameView.setOnClickListener(this);
            numberView.setOnClickListener(this);
            callButton.setOnClickListener(this);
            messageButton.setOnClickListener(this);
        }
        
        @Override
        void bind(ContactLocalNumBean data)
        {
            nameView.setText(data.getDescribeName());
            numberView.setText(data.getNumValue());
            // These changes are never reversed in bind, but callType is shared by the whole
            // adapter, so every row is treated the same way.
            if (callType.equals("voip")) {
                messageButton.setVisibility(View.GONE);
                callButton.setImageResource(R.drawable.ip_phone_icon77);
            }
        }
        
        @Override
        public void onClick(View v)
        {
            // Name taps are registered but have no case, so they fall to default and do nothing.
            switch (v.getId())
            {
                case R.id.contactNum:
                    dialNumber(numberView.getText().toString());
                    break;
                case R.id.telofnum:
                    dialNumber(numberView.getText().toString());
                    break;
                case R.id.contactMsg:
                    if (TextUtils.isEmpty(numberView.getText().toString())) return;
                    Uri address = Uri.parse(String.format("smsto://%s", numberView.getText().toString()));
                    Intent msg = new Intent(Intent.ACTION_SENDTO, address);
                    // resolveActivity returns null when no app can handle the intent, which
                    // prevents startActivity from throwing ActivityNotFoundException.
                    if (msg.resolveActivity(context.getPackageManager()) != null)
                        context.startActivity(msg);
                    break;
                default:
                    break;
            }
            
        }
    }

    /**
     * The voip type strips spaces and dashes before calling through CallVoipDiloag, so "12 34-56"
     * becomes "123456". The normal type opens the system dialer with a tel URI, and any other call
     * type does nothing.
     */
    private void dialNumber(String str)
    {
        if (callType.equals("voip")) {
            // Unlike the normal branch, this check lets an empty but non-null string reach
            // makeCall.
            if (str != null) {
                str = str.replace(" ","").replace("-", "");
                CallVoipDiloag.newInstance().setDisplayName(voipAccount).setNumber(str).makeCall(activity, 1);
            }
        }else if (callType.equals("normal")) {
            if (TextUtils.isEmpty(str))
                return;
            Uri number = Uri.parse(String.format("tel://%s", str));
            Intent call = new Intent(Intent.ACTION_DIAL, number);
            // ACTION_DIAL only fills in the dialer, so the user still confirms the call and no
            // call permission is needed.
            if (call.resolveActivity(context.getPackageManager()) != null)
                context.startActivity(call);
        }
    }
}
