/*
 * Callbacks keyed by client id for rename, folder creation, delete and metadata; the metadata
 * callback also delivers the listed FileInfo entries.
 */
package com.syvatec.client.listener;

import com.tornerio.vo.FileInfo;

import java.util.List;

public interface ClientTaskListener {
	public void onRename(int client);
	public void onCreateFloder(int client);
	public void onDeleteFile(int client);
	public void onMetaData(int client, List<FileInfo> fileInfos);
}
