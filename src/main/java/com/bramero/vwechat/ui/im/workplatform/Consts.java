/*
 * Fixed drawable resource IDs and titles, held as interface constants so they can be read without
 * an instance.
 */
package com.bramero.vwechat.ui.im.workplatform;

import com.bramero.vwechat.R;

public interface Consts {
    /**
     * Both arrays hold nine entries in matching positions; the last one pairs a plus icon with an
     * empty title.
     */
    interface GvParams {
        int[] HomeGridImg = {
            R.drawable.body_icon_notice,
                R.drawable.body_icon_meeting_1, R.drawable.body_icon_working_1,
                R.drawable.body_icon_checkin, R.drawable.body_icon_meeting_2,
                R.drawable.body_icon_working_1, R.drawable.body_icon_checkin,
                R.drawable.body_icon_meeting_2, R.drawable.icon_plus
        };
        String[] HomeGridTitle = {
            "公告", "会议", "工作圈", "考勤签到", "工作圈", "工作圈", "考勤签到", "工作圈", ""
        };
    }

    /**
     * Eight banner drawables, with banner_3 and banner_4 repeating after the first.
     */
    int[] AppDetailImg = {
        R.drawable.banner_2, R.drawable.banner_3,
            R.drawable.banner_4, R.drawable.banner_3, R.drawable.banner_4,
            R.drawable.banner_3, R.drawable.banner_4, R.drawable.banner_3
    };
    
    
}
