package cn.zendarel.shanpao.pedometerlib.entity;

/**
 * 未上传的计步数据，由插件产生并交回插件删除
 */
public class UserStepInfoEntity {
}
