/*
 * Single callback that lets a caller tell an implementing view to disable itself.
 */
package com.bramero.vwechat.managecompany.view;

public interface IDisableClick
{
    void disable();
}
