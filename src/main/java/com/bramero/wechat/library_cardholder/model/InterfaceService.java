package com.bramero.wechat.library_cardholder.model;

/**
 * Holds the host app's {@link ModelInterface}: the card holder asks the host for its requests,
 * dialogs, mail, camera and search through it.
 */
public class InterfaceService {

	private static ModelInterface listener;

	public static ModelInterface getListener() {
		return listener;
	}

	public static void setListener(ModelInterface modelInterface) {
		listener = modelInterface;
	}
}
