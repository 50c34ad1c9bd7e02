/*
 * Mutable holder that bundles a Netty channel context with a protocol packet and, optionally, a
 * group list and a message list, so they travel as one object. Every field has a plain getter and
 * setter, and none of them is checked for null.
 */
package com.bramero.vwechat.netty.model;

import com.bramero.vwechat.netty.VWTProtocol;

import io.netty.channel.ChannelHandlerContext;

@SuppressWarnings("unused")
public class CustomPacket {
	private ChannelHandlerContext ctx;
	private VWTProtocol.Packet packet;
	private VWTProtocol.ImGroupList groupList;
	private VWTProtocol.ImMessageList offlineList;

	/**
	 * Leaves groupList null; use the four-argument constructor or setGroupList when a group list
	 * is also needed.
	 */
	public CustomPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet, VWTProtocol.ImMessageList offlineList) {
		super();
		this.ctx = ctx;
		this.packet = packet;
		this.offlineList = offlineList;
	}

	public ChannelHandlerContext getCtx() {
		return ctx;
	}

	public VWTProtocol.ImGroupList getGroupList() {
		return groupList;
	}

	public VWTProtocol.ImMessageList getOfflineList() {
		return offlineList;
	}

	public VWTProtocol.Packet getPacket() {
		return packet;
	}

	public void setCtx(ChannelHandlerContext ctx) {
		this.ctx = ctx;
	}

	public void setGroupList(VWTProtocol.ImGroupList groupList) {
		this.groupList = groupList;
	}

	public void setOfflineList(VWTProtocol.ImMessageList offlineList) {
		this.offlineList = offlineList;
	}

	public void setPacket(VWTProtocol.Packet packet) {
		this.packet = packet;
	}

	/**
	 * Sets all four fields at once, including the groupList that the three-argument constructor
	 * leaves null.
	 */
	public CustomPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet, VWTProtocol.ImGroupList groupList, VWTProtocol.ImMessageList offlineList) {
		super();
		this.ctx = ctx;
		this.packet = packet;
		this.groupList = groupList;
		this.offlineList = offlineList;
	}

}
