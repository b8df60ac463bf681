/*
 * Static JNI bindings into the native library. NewDevice and NewClient return int handles, and
 * most other calls take the device handle back as their first argument. CloseFile, ReadFile and
 * WriteFile also take a fileId. Apart from Init's boolean, the rest return void, so any result
 * must arrive another way, such as the listener passed in.
 */
package com.syvatec.wifilib;

public class API {
	/* 加载本地库
	 */
	static {
        // Runs when the class initializes; if the library is missing, loadLibrary throws
        // UnsatisfiedLinkError and none of the native methods can be used.
        System.loadLibrary("syvatec_wifi_lib");
    }
    
    public static native boolean Init();
    public static native void Deinit();
    
	public static native int NewDevice(DeviceListener listener);
    public static native void DeleteDevice(int device);

	public static native void Connect(int device, String host, String user, String password);    
	public static native void Disconnect(int device);       
    
    public static native int NewClient(int device, ClientListener listener);    
    public static native void DeleteClient(int device, int client);
    
	public static native void MetaData(int device, String path);

    public static native void CreateFolder(int device, String path);
    
    public static native void FileopsDelete(int device, String path);
    public static native void FileopsMove(int device, String from, String to);
    public static native void FileopsCopy(int device, String from, String to);
    
    public static native void OpenFile(int device, String path, String mode, String resv);
	public static native void CloseFile(int device, int fileId);

	public static native void ReadFile(int device, int fileId, long offset, int length);
	public static native void WriteFile(int device, int fileId, long offset, byte[] data);
    
    public static native void FilesPut(int device, String src, String path, byte[] reserved);
    public static native void FilesGet(int device, String path);
    
    public static native void MonitorStatus(String path);
   
}
