/*
 * Subclass of CollectionAppDTO that adds no fields or methods of its own.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

public class SquareInfoDTO extends CollectionAppDTO {
}
