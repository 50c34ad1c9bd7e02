package com.bramero.wechat.library_cardholder.model.to.req;

/**
 * Request of the card list (10011): the whole list of the user the host sends it for.
 */
public class QryBusiCardListReqBody {
}
