/*
 * Base link of the help chain. handleRequest forwards to the next handler when one is set. The
 * last link finds none and calls finish, which closes out the whole flow. Subclasses decide what
 * finishing means.
 */
package com.bramero.migushanpao.utils;

/*
*   将新帮助窗口作为按帮助链的一部分加入到帮助链中
* 只有当handleRequest被调用时，完成当前帮助，和下一个帮助。
*（如getNextHandler返回对象，则调用并开始执行下一个，否则完成窗口内的帮助，进入下一个窗口）
*
* 同一个聪明功能分不同版本，不同父窗口，不同的handler,为了取下一个帮助，所以传入下一个帮助，如果是null，表示没有下一个窗口
* */

public abstract class AbstractHelpHandler extends Handler {

    @Override
    public void handleRequest() {
        if (getNextHandler() != null) {//已经当前帮助最后一个时，查看之后是否有接下来的帮助
            getNextHandler().handleRequest();
        } else {//如果都没有了，就确定结束了整个流程
            finish();
        }
    }

    abstract void finish();
}
