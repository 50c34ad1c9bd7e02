/*
 * A serializable holder for five independent pick-state flags on a contact entry, with getters,
 * setters and an all-arguments constructor. The setters and constructors store each flag exactly
 * as given and do no checks between flags, so single and multi pick mode can both be true at once.
 */
package com.bramero.vwechat.ui.contact.bean;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class PickMode implements Serializable {
	public boolean isMultiPickMode;
	public boolean isPickMode;
	public boolean isPicked;
	public boolean isPickedDisabled;
	public boolean isSinglePickMode;

	/**
	 * Leaves every flag false.
	 */
	public PickMode() {
	}

	public boolean isMultiPickMode() {
		return this.isMultiPickMode;
	}

	public boolean isPickMode() {
		return this.isPickMode;
	}

	public boolean isPicked() {
		return this.isPicked;
	}

	public boolean isPickedDisabled() {
		return this.isPickedDisabled;
	}

	public boolean isSinglePickMode() {
		return this.isSinglePickMode;
	}

	public void setMultiPickMode(boolean isMultiPickMode) {
		this.isMultiPickMode = isMultiPickMode;
	}

	public void setPickMode(boolean isPickMode) {
		this.isPickMode = isPickMode;
	}

	public void setPicked(boolean isPicked) {
		this.isPicked = isPicked;
	}

	public void setPickedDisabled(boolean isPickedDisabled) {
		this.isPickedDisabled = isPickedDisabled;
	}

	public void setSinglePickMode(boolean isSinglePickMode) {
		this.isSinglePickMode = isSinglePickMode;
	}

	/**
	 * The parameter order differs from the field order, with isPicked last, so callers must pass
	 * arguments by this signature.
	 */
	public PickMode(boolean isPickMode, boolean isSinglePickMode, boolean isMultiPickMode, boolean isPickedDisabled, boolean isPicked) {
		super();
		this.isPickMode = isPickMode;
		this.isSinglePickMode = isSinglePickMode;
		this.isMultiPickMode = isMultiPickMode;
		this.isPickedDisabled = isPickedDisabled;
		this.isPicked = isPicked;
	}
}
