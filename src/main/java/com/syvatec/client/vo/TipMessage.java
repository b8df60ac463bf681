/*
 * Settings for a tip banner: the message text, an icon and a close icon given as drawable resource
 * ids, click listeners for the tip and for its close button, and a background color string. Fields
 * start with defaults, and callers change them through the setters.
 */
package com.syvatec.client.vo;

import android.view.View;

import com.tornerio.ui.R;

public class TipMessage {
	private String tipMessage; // 提示消息
	/**
	 * Defaults to the launcher icon resource until setTipIco replaces it.
	 */
	private int tipIco = R.drawable.ic_launcher; // 提示的ico或者图片
	private int tipClose = R.drawable.close; // 关闭的ico
	private View.OnClickListener tipClickListener; // 提示的监听
	private View.OnClickListener tipCloseClickListener; // 关闭按钮的监听
	private String tipBgColor; // 背景颜色
	
	/**
	 * Sets a default background color string, so getTipBgColor returns non-null until it is
	 * overwritten; the message and both listeners stay null.
	 */
	public TipMessage(){
		this.tipBgColor = "#FFF9E0";
	}
	
	public int getTipIco() {
		return tipIco;
	}
	public void setTipIco(int tipIco) {
		this.tipIco = tipIco;
	}
	public String getTipMessage() {
		return tipMessage;
	}
	public void setTipMessage(String tipMessage) {
		this.tipMessage = tipMessage;
	}
	public int getTipClose() {
		return tipClose;
	}
	public void setTipClose(int tipClose) {
		this.tipClose = tipClose;
	}
	public View.OnClickListener getTipClickListener() {
		return tipClickListener;
	}
	public void setTipClickListener(View.OnClickListener tipClickListener) {
		this.tipClickListener = tipClickListener;
	}
	public View.OnClickListener getTipCloseClickListener() {
		return tipCloseClickListener;
	}
	public void setTipCloseClickListener(View.OnClickListener tipCloseClickListener) {
		this.tipCloseClickListener = tipCloseClickListener;
	}
	public String getTipBgColor() {
		return tipBgColor;
	}
	public void setTipBgColor(String tipBgColor) {
		this.tipBgColor = tipBgColor;
	}
}
