/*
 * Holds one per-minute record of a run. The constructor sets the owning motion id and a timestamp
 * in seconds, and the step, altitude and speed figures are left for the caller to fill in.
 */
package com.dalletix.motionkit.model;

/**
 * 每分钟跑步
 *
 */
public class SPCMotionMin {

    /**
     * 每分钟ID
     */
    public long 	min_id;

    /**
     * 所属运动ID
     */
    public String 	motion_id;

    /**
     * 第几分钟
     */
    public int 		min_num;

    /**
     * 完了时间
     */
    public long		min_time;

    /**
     * 步   幅(M)
     */
    public double 	min_step_long;

    /**
     * 步   数
     */
    public long 	min_step_num;

    /**
     * 累计步数
     */
    public long 	min_sum_step_num;

    /**
     * 海   拔(M)
     */
    public double 	min_ava_altitude;

    /**
     * 瞬时速度(KM/H)
     */
    public double 	min_speed;


    public SPCMotionMin(String motion_id){

        this.motion_id  = motion_id;

        // Integer division drops milliseconds, for example 59,999 ms gives 59.
        this.min_time   = System.currentTimeMillis()/1000;
    }
}
