/*
 * Callbacks reporting the results of client calls made through API, with names matching MetaData,
 * CreateFolder, the Fileops calls, OpenFile, CloseFile, ReadFile, WriteFile, FilesPut and
 * FilesGet. Every method starts with an int id, and all but OnClientFilesPut also pass an int
 * reason.
 */
package com.syvatec.wifilib;

public interface ClientListener {
	public void OnClientMetadata(int id, int reason, int type, String meta); // stat: xmldoc, type: 1-dir, 2-file, filename
	public void OnClientCreateFolder(int id, int reason);

	public void OnClientFileopsDelete(int id, int reason, int count, String resp);
	public void OnClientFileopsMove(int id, int reason, int count, long size);
	public void OnClientFileopsCopy(int id, int reason, int count, long size);

	public void OnClientOpenFile(int id, int reason, int mode, String path);
	public void OnClientCloseFile(int id, int reason);
	public void OnClientReadFile(int id, int reason, int filesize, byte[] filedata);
	public void OnClientWriteFile(int id, int reason, int wroteSize);

	public void OnClientFilesPut(int id, String localpath, String devicepath);
	public void OnClientFilesGet(int id, int reason, long filesize, int filecount, String devicepath, String localpath);
	public void OnClientFilesGetData(int id, int reason, int size, byte[] data, int more);
}
