/*
 * Folds several call log rows into one summary: the constructor adds the first row, addRecord adds
 * each further one, and buildRecord turns the result into a CallLogRecord. Each added row appends
 * to the parallel callIds, types and times lists and bumps one counter chosen by its type, after
 * typeMapping may replace that type. Because buildRecord reads index 0 of the lists, the row
 * passed to the constructor supplies the shown type, id and date.
 */
package com.huawei.rcs.call;

import com.huawei.rcs.system.SysApi;

import java.sql.Date;
import java.sql.Time;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CallLogGroup {
    /**
     * Counts only records of type 3, not all records; the full record count is types.size().
     */
    private int totalCount;

    private int type1Count;

    private int type2Count;

    private int type5Count;

    private int type6Count;

    private int type4Count;

    /**
     * Counts records of type 3 or 6 whose flag is "1", ignoring case.
     */
    private int flaggedCount;

    private String name;

    private String numbers;

    private String peerId;

    private List<String> callIds = new ArrayList<String>();

    List<Integer> types = new ArrayList<Integer>();

    private List<Long> times = new ArrayList<Long>();

    private String flag;
    
    private String key;
    
    private HashMap<String, Integer> typeMapping;
    
    public CallLogGroup(String ownNumber, String name, String numbers, String peerId, String date, int type,
            String flag, String callId, HashMap<String, Integer> typeMapping) {
        this.flag = flag;
        this.name = name;
        this.numbers = numbers;
        this.peerId = peerId;
        this.totalCount = 0;

        this.typeMapping = typeMapping;
        this.key = ownNumber;
        addRecord(ownNumber, date, type, this.flag, callId);
    }

    /**
     * True only when both comma lists have the same length and every given number matches some
     * current number by compareUri; one current number may match several given ones. Example:
     * "1,2" against "2,1" is true, "1" against "1,2" is false on length, and null on either side
     * is false.
     */
    public final boolean matchesNumbers(String numbers) {
        boolean lres = false;
        if ((numbers == null) || (this.numbers == null)) {
            return false;
        }
        String[] givenNumbers = numbers.split("\\,");
        String[] currentNumbers = this.numbers.split("\\,");

        if (givenNumbers.length == currentNumbers.length) {
            int i = 0;
            for (i = 0; i < givenNumbers.length; i++) {
                int j = 0;
                for (j = 0; j < currentNumbers.length; j++) {
                    if (true == SysApi.PhoneUtils.compareUri(givenNumbers[i], currentNumbers[j])) {
                        break;
                    }
                }
                if (j == currentNumbers.length) {
                    break;
                }
            }
            if (i == givenNumbers.length) {
                lres = true;
            }
        }
        return lres;
    }

    public final void addRecord(String key, String date, int type, String flag, String callId) {
        callIds.add(callId);
        
        // Maps the type through typeMapping before counting; types 1, 2, 4 and 5 bump their own
        // counter, 3 and 6 also check the flag, and any other type is only kept in the types list.
        type = getCallType(key, type);
        types.add(type);
        switch (type) {
            case 1:
                type1Count++;
                break;
            case 2:
                type2Count++;
                break;
            case 3:
                totalCount++;
                if ((null != flag) && (flag.equalsIgnoreCase("1"))) {
                    flaggedCount++;
                }
                break;
            case 4:
                type4Count++;
                break;
            case 5:
                type5Count++;
                break;
            case 6:
                type6Count++;
                if ((null != flag) && flag.equalsIgnoreCase("1")) {
                    flaggedCount++;
                }
                break;
            default:
                break;
        }
        // date must be a decimal millisecond timestamp, or parseLong throws.
        times.add(Long.parseLong(date));
    }

    public final CallLogRecord buildRecord() {
        // Type, id and time all come from index 0, the row given to the constructor; the times
        // count below is the number of rows added.
        int type = types.get(0);
        String name = this.name;
        String numbers = this.numbers;
        String peerId = this.peerId;
        long time = times.get(0);
        Date date = new Date(time);
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);
        DecimalFormat df = new DecimalFormat("00");
        // getMonth is zero-based, so a March 7 timestamp on another day gives dateText "03-07",
        // while a row at 09:05 today gives "09:05"; today is judged by comparing the yyyy-mm-dd
        // strings in the default time zone.
        String month = df.format(date.getMonth() + 1);
        String day = df.format(date.getDate());
        Time timeColumn = new Time(time);
        String hours = df.format(timeColumn.getHours());
        String minutes = df.format(timeColumn.getMinutes());
        String dateText = null;
        // today's records show the time, older ones the date
        if (date.toString().equals(currentDate.toString())) {
            dateText = hours + ":" + minutes;
        } else {
            dateText = month + "-" + day;
        }
        String calllogId = callIds.get(0);
        int times = this.types.size();
        String label = this.key;
        int flagged = this.flaggedCount;
        int total = this.totalCount;
        int type1 = this.type1Count;
        int type2 = this.type2Count;
        int type6 = this.type6Count;
        int type4 = this.type4Count;
        int type5 = this.type5Count;
        long timestamp = this.times.get(0);
        CallLogRecord record = new CallLogRecord(name, numbers, peerId, dateText, type, calllogId,
                -1, times, label, flagged, total, type1, type2,
                type6, type4, type5, timestamp);
        return record;
    }
    
    private int getCallType(String ownNumber, int type) {
        int ret = type;

        // a type mapped for this key overrides the given one
        Integer getType = this.typeMapping.get(ownNumber);
        if (getType != null) {
            ret = getType.intValue();
        }
        
        return ret;
    }
}
