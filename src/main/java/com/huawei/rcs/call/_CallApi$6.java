/*
 * Runnable calling _CallApi.handleDelayedTaskStart, then handleDelayedTaskEnd, in that order.
 */
package com.huawei.rcs.call;

final class _CallApi$6
  implements Runnable
{
  @Override
  public final void run()
  {
    _CallApi.handleDelayedTaskStart();
    _CallApi.handleDelayedTaskEnd();
  }
}
