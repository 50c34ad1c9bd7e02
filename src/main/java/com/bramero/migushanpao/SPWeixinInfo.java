package com.bramero.migushanpao;

/**
 * 宿主通讯录中的人员信息，由GetWeiXinService.getMemberInfoDetail返回，null表示该人员不存在
 */
public class SPWeixinInfo {
}
