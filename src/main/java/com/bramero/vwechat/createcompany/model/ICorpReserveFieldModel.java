package com.bramero.vwechat.createcompany.model;

/**
 * 同步个性化字段接口
 */
public interface ICorpReserveFieldModel {
}
