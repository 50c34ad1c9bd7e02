/*
 * Lets a service receive the ServicePlugin it works with through attach.
 */
package cn.zendarel.shanpao.pedometerlib.core;

/**
 * 可与插件绑定的Service
 */
public interface ServiceAttachable {

    void attach(ServicePlugin servicePlugin);
}
