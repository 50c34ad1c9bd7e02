package com.dalletix.motionkit.model;

import java.util.UUID;

/**
 * Database mapping class - Motion
 *
 * 运动主档信息
 *
 */
public class SPCMotion {

	/**
	 * 统计数据入库主键ID
	 */
	public long 	motion_id;

	/**
	 * 统计数据uuid
	 */
	public String 	motion_uuid;

	/**
	 * 统计数据服务器端ID
	 */
	public long 	motion_serverid;

	/**
	 * 统计数据类型
	 * 
	 * 0 - 户外跑步
	 * 1 - 跑步机
	 * 2 - 动感单车
	 */
	public int 		moiton_type;

	/**
	 * 跑步距离(M)
	 */
	public double 	motion_distance;

	/**
	 * 平均速度 (M/S)
	 */
	public double 	motion_ava_speed;

	/**
	 * 最快速度 (M/S)
	 */
	public double 	motion_max_speed;

	/**
	 * 最慢速度 (M/S)
	 */
	public double 	motion_min_speed;

	/**
	 * 默认 0
	 */
	public double 	motion_climbing;

	/**
	 * 热量
	 */
	public int 		motion_calorie;

	/**
	 * 开始时间
	 */
	public long 	motion_starttime;

	/**
	 * 结束时间
	 */
	public long 	motion_stoptime;

	/**
	 * 时   长 (SEC)
	 */
	public long 	motion_duration;

	/**
	 * 是否手动结束
	 *
	 * 1 - 手动停止
	 * 0 - 正常结束
	 */
	public int 		motion_manual_stoped;

	/**
	 * 更新状态
	 * 0 - 未更新
	 * 1 - 已更新
	 */
	public int 		motion_upload_status;

	/**
	 * Hidden so that callers must supply a motion type.
	 */
	private SPCMotion() {
	}
	
	/**
	 * New record with a random UUID, zero metrics and no server id. Start and stop are both set to
	 * the creation time.
	 */
	public SPCMotion( SPCMotionTypeEnum motionType ) {
		
		//系统主键
		this.motion_id			= 0;	

		//系统UUID
		this.motion_uuid        = UUID.randomUUID().toString();

		//服务端主键
		this.motion_serverid    = 0;

		//运动类型
		this.moiton_type        = motionType.getCode();

		//距离
		this.motion_distance    = 0;

		//平均速度
		this.motion_ava_speed   = 0;

		//最大速度
		this.motion_max_speed   = 0;

		//最小速度
		this.motion_min_speed   = 0;

		this.motion_climbing    = 0;

		//热量消耗
		this.motion_calorie     = 0;

		//开始时间
		this.motion_starttime   = System.currentTimeMillis()/1000;

		//结束时间
		this.motion_stoptime    = this.motion_starttime;

		//持续时间
		this.motion_duration    = 0;

		//是否手动停止
		this.motion_manual_stoped = 0;

		//更新状态
		this.motion_upload_status= 0;
		
	}

	public void setMoiton_type(SPCMotionTypeEnum motionType) {
		// Stores the enum code; 0 outdoor, 1 treadmill, 2 cycling per the field comment.
		this.moiton_type = motionType.getCode();
	}
}
