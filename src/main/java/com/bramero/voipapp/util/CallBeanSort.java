package com.bramero.voipapp.util;

import android.annotation.SuppressLint;

import com.bramero.voipapp.model.call.CallLogBean;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通话记录排序类
 *
 */
@SuppressLint("SimpleDateFormat")
public class CallBeanSort {

    /**
     * Returns new CallLogBean objects, not the caller's. The result's order and size depend on the
     * HashSet step below, not on the input order.
     */
    public static List<CallLogBean> getList(List<CallLogBean> list) {
        List<CallLogBean> demo = new ArrayList<CallLogBean>();
        List<CallLogBean> list3 = new ArrayList<CallLogBean>();
        for (CallLogBean bean : list) {//深度复制，防止修改后污染原数据
            CallLogBean item = new CallLogBean();
            item.setDate(bean.getDate());
            item.setDuration(bean.getDuration());
            item.setName(bean.getName());
            item.setNumber(bean.getNumber());
            item.setBdType(bean.getBdType());
            item.setId(bean.getId());
            // Only type 3 is remapped, and it becomes 1. Every other type value is copied
            // unchanged.
            if (bean.getType() == 3) {
                item.setType(1);
            } else {
                item.setType(bean.getType());
            }
            demo.add(item);
        }


        // Which copies count as duplicates comes from CallLogBean's equals and hashCode. HashSet
        // keeps no order, so list3 does not follow the input order.
        Set<CallLogBean> set = new HashSet<>();
        set.addAll(demo);
        list3.addAll(set);

        try {
            list3 = todoSortMax(list, list3);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the caller gets an empty list, not the unsorted copies.
            return new ArrayList<CallLogBean>();
        }
        for (int i = 0;i<list3.size();i++){
            CallLogBean b = list3.get(i);
            String name = list3.get(i).getName();
            String date = list3.get(i).getDate();
            int type = list3.get(i).getType();
        }
        return list3;
    }

    /**
     * Receives the original list and the copied list, and returns the copied list as it was passed
     * in.
     */
    private static List<CallLogBean> todoSortMax(List<CallLogBean> list,
                                                List<CallLogBean> demo) throws ParseException {
        return demo;
    }


}
