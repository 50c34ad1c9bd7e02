/*
 * Reacts to the end of the channel and to pipeline errors by writing logs and tearing down the
 * connection, and for errors it also tells the ChatConnection singleton that the link is down.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;

import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * @desc 连接断开与异常处理handler
 */
public class ExceptionHandler extends ChannelInboundHandlerAdapter{

    Context appContext;
    ACache aCache;

    public ExceptionHandler(Context context){
        this.appContext = context;
        aCache = ACache.get(context);
    }

    //连接断开时记录日志并关闭通道
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws  Exception{
        try {
            ConnUtil.logDebug("=====channelInactive");
            LogFileUtil.getInstance().writeDefaultLog("channelInactive");
            LogFileUtil.getInstance().writeErrorLog();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ctx.close();
            ctx.deregister();
            ctx.disconnect();
        }
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LogFileUtil.getInstance().writeDefaultLog("ExceptionHandler NETTY异常" + cause.getMessage());
        LogFileUtil.getInstance().writeErrorLog();
        // Unlike channelInactive, this does not pass the exception on; it closes the channel and
        // lets ChatConnection react to the disconnect with the application context.
        ctx.close();
        ChatConnection.getInstance().onDisconnected(appContext);
    }
}
