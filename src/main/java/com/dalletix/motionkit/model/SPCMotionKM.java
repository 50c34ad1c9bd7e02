/*
 * Holds one per-kilometre record of a run. The constructor sets only the owning motion id and a
 * timestamp in seconds, and the caller fills in the number, durations and coordinates.
 */
package com.dalletix.motionkit.model;

/**
 * 每公里跑步
 *
 */
public class SPCMotionKM {

    /**
     * 每公里ID
     */
    public long 	km_id;

    /**
     * 所属运动ID
     */
    public String 	motion_id;

    /**
     * 第几公里
     */
    public int 		km_num;

    /**
     * 公里耗时
     */
    public long		km_duration;

    /**
     * 当前位置纬度
     */
    public double	km_lat;

    /**
     * 当前位置经度
     */
    public double	km_lon;

    /**
     * 耗时累计
     */
    public long		km_sum_duration;

    /**
     * 完了时间
     */
    public long		km_time;

    public SPCMotionKM(String motion_id){

        //所属运动ID
        this.motion_id  = motion_id;

        //每公里时间
        this.km_time    = System.currentTimeMillis()/1000;
    }

    @Override
    public String toString() {

        // Includes only the id, number and duration, not the coordinates or times.
        return "km_id = " + km_id + " km_num = " + km_num + " km_duration =  " + km_duration ;
    }
}
