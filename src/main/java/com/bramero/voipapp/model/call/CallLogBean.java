/*
 * Holds one entry of the call log and lets collections merge and order entries. equals treats two
 * entries with the same non-empty number, ignoring "+86", as one. As a side effect it raises the
 * argument's count and moves the argument's date to the later of the two. hashCode strips the same
 * prefix, so hash-based sets group matching entries. compareTo orders entries newest first by
 * dates in "yy-MM-dd HH:mm" form.
 */
package com.bramero.voipapp.model.call;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通话记录实体
 *
 */
public class CallLogBean implements Serializable,Comparable<CallLogBean>{
    private int id;
	private String name;
	private String number;
	private String date;
	private int type;
	private int bdType;
	private int count;
	private long duration;
   


	public int getBdType() {
	return bdType;
}

public void setBdType(int bdType) {
	this.bdType = bdType;
}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
    public boolean equals(Object o) {

	  if(o != null)
	  {
		  if(o instanceof CallLogBean)
		  {
			  // For example, "+8613800000000" and "13800000000" both reduce to "13800000000" and
			  // match. A null or empty number never matches, not even another entry with no
			  // number.
			  if(((CallLogBean) o).getNumber() != null && !"".equals(((CallLogBean) o).getNumber())
					  && this.getNumber() != null && !"".equals(this.getNumber())
					  && ((CallLogBean) o).getNumber().replace("+86", "").equals(this.getNumber().replace("+86", "")))
			   {
				   //增加计数
				   if(((CallLogBean) o).getCount() == 0)
				   {
					   ((CallLogBean) o).setCount(1);
				   }
				   
				   ((CallLogBean) o).setCount(((CallLogBean) o).getCount() + 1);
				   //判断当前通话时间 确认最新的通话时间
				   String date = ((CallLogBean) o).getDate();
				   // By this point the argument's count has gone from 0 to 2 on its first match,
				   // counting both entries, and it rises by one on each later match.
				   String date2 = this.getDate();
				   SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
				   try {
					// The argument keeps the later of the two dates. A ParseException leaves the
					// date unchanged, but the count has already risen and true is still returned.
					if(format.parse(date).getTime() < format.parse(date2).getTime())
					{
						((CallLogBean) o).setDate(date2);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				   return true;
			   }
		  } 
	  }
	  return false;
   }
	
	@Override
	public int hashCode() {
		// Entries with a null or empty number all hash to -1. Since equals never matches them,
		// each one stays separate.
		return this.number != null && !"".equals(this.number)?
				this.number.replace("+86", "").hashCode():-1;
	}

	@Override
	public int compareTo(CallLogBean another) {
		Date date1 = null;
		Date date2 = null;
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
		try {
			date1 = format.parse(this.getDate());
			date2 = format.parse(another.getDate());
		} catch (ParseException e) {
		}
		// This returns 1 when this entry is older, so sorting puts the newest call first. For
		// example, "24-01-02 10:00" sorts ahead of "24-01-01 09:00".
		return date1.getTime() < date2.getTime()?1:date1.getTime() > date2.getTime()?-1:0;
	}
   
}
