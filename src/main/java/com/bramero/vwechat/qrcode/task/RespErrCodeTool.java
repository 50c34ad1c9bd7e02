/*
 * Maps numeric group-join error codes to Chinese messages for the scan tip screen.
 * QRCodeDecodeTask calls it for failures other than -3013 and -3014.
 */
package com.bramero.vwechat.qrcode.task;

public class RespErrCodeTool {


    public static String toErrorMessage(int errorCode){

        // This initial text survives only for -3003 and -3004, whose shared case leaves it
        // unchanged. Every other listed code sets its own text, and any unlisted code gets the
        // unknown-error text from default.
        String message = "加入的别的企业";

        switch (errorCode){

            case  -3001:{
                message = "该人已被群主删除";
                break;
            }
            case -3002:{
                message = "群组二维码已经失效";
                break;
            }
            case -3003:
            case -3004:{
                break;
            }
            case -3005:{
                message = "不是自己的群组不能恢复";
                break;
            }
            case -3006:{
                message = "恢复后的群组不满足群组最少人数";
                break;
            }
            case -3007:{
                message = "群主已经不在通讯录中";
                break;
            }
            case -3008:{
                message = "群组人数不足3人,自动解散";
                break;
            }
            case -3009:{
                message = "由于成员自己退出,群组人数不足3人,自动解散";
                break;
            }
            case -3010:{
                message = "由于群主删除,群组人数不足3人,自动解散";
                break;
            }
            case -3011:{
                message = "最小架构群不支持扫一扫";
                break;
            }
            case -3012:{
                message = "群组已销毁无法扫一扫加人";
                break;
            }
            case -3013:{
                message = "申请已提交,请等待群主审核通过";
                break;
            }
            case -3014:{
                message = "该成员已经是群组成员无法再进行添加";
                break;
            }
            // -3016 appears before -3015, but the order of case labels does not affect which one
            // matches.
            case -3016:{
                message = "自己生成的二维码不能自己扫描";
                break;
            }
            case -3015:{
                message = "群组人数已达上限，无法加入";
                break;
            }
            default:{
                message = "未知异常";
                break;
            }

        }

        return message;

    }

}
