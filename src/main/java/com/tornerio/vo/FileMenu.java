/*
 * Pairs an image resource id with a menu label for one file-menu entry; the no-arg constructor
 * leaves the id 0 and the label null.
 */
package com.tornerio.vo;

/**
 * 文件菜单
 */
public class FileMenu {
	private int imgRes;
	private String menuStr;

	public int getImgRes() {
		return imgRes;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}

	public String getMenuStr() {
		return menuStr;
	}

	public void setMenuStr(String menuStr) {
		this.menuStr = menuStr;
	}

	public FileMenu(int imgRes, String menuStr) {
		super();
		this.imgRes = imgRes;
		this.menuStr = menuStr;
	}

	public FileMenu() {
	}

}
