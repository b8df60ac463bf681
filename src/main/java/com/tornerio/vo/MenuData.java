/*
 * Home-menu button data: an image resource id and a label, set together by the two-argument
 * constructor or one at a time; the no-arg form leaves 0 and null.
 */
package com.tornerio.vo;

/**
 * 首页菜单按钮类
 */
public class MenuData {
	private int imgResource;
	private String menuName;

	public int getImgResource() {
		return imgResource;
	}

	public void setImgResource(int imgResource) {
		this.imgResource = imgResource;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public MenuData(int imgResource, String menuName) {
		super();
		this.imgResource = imgResource;
		this.menuName = menuName;
	}

	public MenuData() {
	}

}
