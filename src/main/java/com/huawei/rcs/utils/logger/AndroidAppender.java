/*
 * Sends trace messages to SciLog under a tag wrapped as "[RCS][tag]", choosing the log call from
 * the numeric level.
 */
package com.huawei.rcs.utils.logger;

import com.huawei.sci.SciLog;

public class AndroidAppender extends Appender {

  @Override
  public synchronized void printTrace(String tag, int level, String msg) {
    tag = "[RCS][" + tag + "]";
    // Level 1 logs as info, 2 as debug and 3 as error; any other level falls back to info.
    switch (level) {
      case 1:
        SciLog.i(tag, msg);
        break;
      case 2:
        SciLog.d(tag, msg);
        break;
      case 3:
        SciLog.e(tag, msg);
        break;
      default:
        SciLog.i(tag, msg);
    }
  }

}
