/*
 * Pairs a list of ListBlack client entries with a Flag. Both are null until set, and the list is
 * stored as given.
 */
package com.tornerio.vo;

import java.util.List;

/**
 * 白名单 通用vo
 */
public class ListWhite {

	private List<ListBlack> listNetwork; // 返回的list数据
	private Flag flag;

	public List<ListBlack> getListNetwork() {
		return listNetwork;
	}

	public void setListNetwork(List<ListBlack> listNetwork) {
		this.listNetwork = listNetwork;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}
}
