package com.dalletix.motionkit.model;

import android.location.Location;

import java.io.Serializable;

/**
 * Database mapping class - Motion Position
 *
 * 运动位置点
 *
 */
public class SPCMotionPathPoint implements Serializable{

	/**
	 * ID
	 */
	public long 	point_id;

	/**
	 * 运动信息ID
	 */
	public long 	motion_id ;

	/**
	 * 时间
	 */
	public long 	point_time;

	/**
	 * 纬　度
	 */
	public double 	point_lat  ;

	/**
	 * 经　度
	 */
	public double 	point_lon  ;

	/**
	 * 海拔高度 
	 */
	public double 	point_altitude  ;

	/**
	 * 速　度
	 */
	public double 	point_speed     ;

	/**
	 * 水平精度
	 */
	public double 	point_loc_accuracy ;

	/**
	 * 定位来源
	 */
	public String 	point_loc_provider ;

	/**
	 * 运动状态
	 */
	public int 		point_motion_status ;

	/**
	 * 起跑点
	 */
	public int 		point_first;

	/**
	 * 步数
	 */
	public long 	point_steps;

	/**
	 * Constructor
	 * 
	 * @param location 最后一次Location
	 * @param step 步数
	 */
	public SPCMotionPathPoint(Location location, int step) {
		// With a null location the coordinates stay 0 and the provider null, but time and steps
		// are still set. This constructor stores point_time in milliseconds while the run_id one
		// uses seconds.
		if(location!=null){
			this.point_loc_provider     = location.getProvider();
			
			//纬度
			this.point_lat              = location.getLatitude();
			
			//经度
			this.point_lon              = location.getLongitude();
			
			//海拔高度
			this.point_altitude         = location.getAltitude();
			
			//速度
			this.point_speed            = location.getSpeed();
			
			//水平精度
			this.point_loc_accuracy     = location.getAccuracy();
		}
		
		//获取当前自1970年以来的毫秒数
		this.point_time       = System.currentTimeMillis();
		
		//步数
		this.point_steps      = step;
	}
	
	/**
	 * Constructor
	 * 
	 * @param run_id 运动信息ID
	 */
	public SPCMotionPathPoint(long run_id) {
		
		//运动信息ID
		this.motion_id 				= run_id;
		
		//当前时间（秒）
		this.point_time       		= System.currentTimeMillis()/1000;
		
		//标记运动的事件点
		this.point_motion_status 	= SPCMotionActiviyEnum.NotMoving.getCode();
	}

	/**
	 * Get distance in meter to another point 
	 */
	public double distanceTo(SPCMotionPathPoint to){
	// A null target gives 0 metres.
	if(to!=null){
		// distanceBetween puts metres in index 0 and the initial bearing in index 1; only index 0
		// is returned.
		float[] distance = new float[2];
		android.location.Location.distanceBetween(
				this.point_lat,
				this.point_lon, 
				to.point_lat, 
				to.point_lon, 
				distance);
		return distance[0];
		
		}else{
		return 0 ;
		}
	}
	
	/**
	 * Calculate the time difference from another point.
	 * if "to" equal null, return 0
	 */
	public long timeIntervalTo(SPCMotionPathPoint to){
		
		if(to!=null){
			// Positive when this point is later. The unit follows whichever constructor set both
			// points, ms or seconds.
			return this.point_time - to.point_time;
		}
		else{
			return 0;
		}
		 
	}
	
	/**
	 * Check if the location same as another point
	 */
	public boolean isSameLocation(SPCMotionPathPoint to){
		if(to!=null){
			// Exact double comparison, so any tiny coordinate difference counts as a different
			// location.
			return this.point_lat==to.point_lat
					&&this.point_lon==to.point_lon;
		}
		else{
			return false;
		}
	}

	public boolean isCurrIsRun(){
		// Only point_first == 1 marks the starting point; any other value counts as running.
		return !(this.point_first==1);
	}
}
