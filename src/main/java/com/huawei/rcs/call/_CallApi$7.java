/*
 * Runnable whose run only calls _CallApi.handleDelayedTask.
 */
package com.huawei.rcs.call;

final class _CallApi$7
  implements Runnable
{
  @Override
  public final void run()
  {
    _CallApi.handleDelayedTask();
  }
}
