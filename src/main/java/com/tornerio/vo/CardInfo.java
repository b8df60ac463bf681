/*
 * Read-only record built whole by the five-argument constructor, or empty by the no-argument one,
 * which leaves path and name null and every number 0.
 */
package com.tornerio.vo;

/**
 * A storage card or disk partition: its mount path, its name, and its sizes in KB.
 */
public class CardInfo {

	private String path;// 挂载路径
	private String name;// 名称
	private long memorySize;// 总容量 (KB)
	private long useMemorySize;// 已用容量 (KB)
	/**
	 * Stored as given, not computed here from the two sizes: for 1000 KB total and 250 KB used the
	 * caller passes 25.
	 */
	private int useRate;// 使用的比率（百分比）

	public CardInfo(String path, String name, long memorySize, long useMemorySize, int useRate) {
		this.path = path;
		this.name = name;
		this.memorySize = memorySize;
		this.useMemorySize = useMemorySize;
		this.useRate = useRate;
	}

	public CardInfo() {
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public long getMemorySize() {
		return memorySize;
	}

	public long getUseMemorySize() {
		return useMemorySize;
	}

	public int getUseRate() {
		return useRate;
	}
}
