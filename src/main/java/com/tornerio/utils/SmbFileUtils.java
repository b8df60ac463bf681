/*
 * Manages files on SMB shares through jcifs, plus a local download cache in the Syvatec folder of
 * external storage. A download runs in DownSmbFileThread. Its run() looks up a ModelDownloadName
 * record by the share path with the host removed. It hands back the cached local file when the
 * remote modification time and the MAC address both match and the file still exists. Otherwise it
 * streams the remote file into a new local file, reports progress through DownSmbFileListener and
 * records the result in the database. Other helpers create, rename and delete remote entries,
 * classify names by extension and prune old cached files.
 */
package com.tornerio.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.tornerio.vo.ModelDownloadName;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SmbFileUtils {
    /**
     * Shared instance, created on the first instance() call and reused after that.
     */
    private static SmbFileUtils utils_Open;
    /**
     * Local cache folder that downloads are written into and that deleteAll prunes.
     */
    private final String ROOTPATH = Environment.getExternalStorageDirectory()+"/Syvatec";

    public static SmbFileUtils instance(){
        if (utils_Open == null){
            utils_Open = new SmbFileUtils();
        }
        return utils_Open;
    }
    //删除本地缓存目录中最后修改时间早于一周前的文件
    public void deleteTempFileIfMonday(){
        // One week in milliseconds, 604,800,000, which still fits in int arithmetic before it is
        // widened to long.
        long time = 60*60*24*7*1000;
        long lastTime = System.currentTimeMillis()- time;
        deleteAll(lastTime);

    }

    /**
     * Only regular files directly inside /Syvatec are checked, and subdirectories and their contents
     * are left alone. A missing or empty directory deletes nothing.
     */
    private void deleteAll(long lastTime) {
        //本地目录
        String ROOTPATH = Environment.getExternalStorageDirectory()+"/Syvatec";
        // The local ROOTPATH shadows the field but builds the same path.
        File file_syvatec = new File(ROOTPATH);
        File[] file_all = file_syvatec.listFiles();
        if (file_all != null && file_all.length!=0){
            for (File file : file_all) {
                if (file.lastModified()<lastTime && file.isFile()){
                    file.delete();
                }
            }
        }
    }

    //根据文件的后缀名类型来判断文件是否可以识别出来
    public boolean isOpenSuccess(String fileName){
        String isOpen = getMIMEType(fileName);
        return isOpen != null;
    }

    /**
     * Looks up the lowercased extension including its dot in FileUtils' mmType map, so "Song.MP3"
     * gives ".mp3". A name without a dot, or an extension not in the map, yields null, which
     * isOpenSuccess reports as false.
     */
    private String getMIMEType(String fileName) {
        String mimeType=null;
        if(fileName.lastIndexOf(".")>=0){
            String extend=fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
            if(FileUtils.instance().mmType.containsKey(extend)){
                mimeType= FileUtils.instance().mmType.get(extend);
            }
        }
        return mimeType;
    }

    //是否是大文件,这里只判断文件的大小
    public boolean isLargeFile(String filePath){
        try {
            SmbFile smbFile = new SmbFile(filePath);
            // True only for a regular file over 20 MiB (20,971,520 bytes); directories, missing
            // files and any SMB error give false.
            if (smbFile.isFile() && smbFile.length()>20*1024*1024){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * These type predicates all delegate to FileUtils' name-based detection, so no remote access
     * is made.
     */
    public boolean isMusic(String fileName){
        FileUtils.FileType type = FileUtils.instance().getFileType(fileName);
        return type == FileUtils.FileType.Music;
    }

    public boolean isVedio(String fileName){
        FileUtils.FileType type = FileUtils.instance().getFileType(fileName);
        return type == FileUtils.FileType.Vedio;
    }

    public boolean isImage(String fileName){
        FileUtils.FileType type = FileUtils.instance().getFileType(fileName);
        return type == FileUtils.FileType.Img;
    }

    //获取文件的类型
    public FileUtils.FileType getFileType(String fileName){
        FileUtils.FileType type = FileUtils.instance().getFileType(fileName);
        return type;
    }

    /**
     * Starts the download on a new thread and returns it so the caller can cancel it with
     * stopDown.
     */
    public DownSmbFileThread downSmbFile(Context context,String macAddress,final String smbFilePath,DownSmbFileListener downSmbFile){
        DownSmbFileThread downSmbFileThread = new DownSmbFileThread(context,macAddress,smbFilePath,downSmbFile);
        downSmbFileThread.start();
        return downSmbFileThread;
    }


    /**
     * Runs the same download through the handler instead: post executes run() on the handler's
     * thread rather than starting a new one, so that thread stays busy until the transfer ends.
     */
    public DownSmbFileThread downSmbFile(Context context,String macAddress,final String smbFilePath,DownSmbFileListener downSmbFile,Handler handler){
        DownSmbFileThread downSmbFileThread = new DownSmbFileThread(context,macAddress,smbFilePath,downSmbFile);
        handler.post(downSmbFileThread);
        return downSmbFileThread;
    }

    //将文件的路径转化为数据库中存储的样式
    private String getPath( String url) {
        int index = url.indexOf('/', 7);
        return url.substring(index);
    }

    /**
     * Makes sure the cache folder exists, replaces any existing file at that path with a new empty
     * one and returns it. A null argument, a directory or a failed creation returns null.
     */
    private File createFile(File file){
        File file_root = new File(ROOTPATH);
        if (!file_root.exists()){
            file_root.mkdirs();
        }
        if (file != null && !file.isDirectory()){
            if (file.exists()){
                file.delete();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
            return file;
        }
        return null;
    }

    public  boolean createFloder(String floderPath){
        try {
            SmbFile smbFile = new SmbFile(floderPath);
            // mkdirs also creates missing parent folders. The result counts as success only if the
            // path is a directory afterwards, and any exception returns false.
            if (!smbFile.exists()){
                smbFile.mkdirs();
            }
            if (smbFile.isDirectory()){
                return true;
            }
        } catch (Exception e) {
        }
       return false;
    }

    //重命名文件名称
    public void renameFile(SmbFile smbFile,String newName){
        if (smbFile != null  && !TextUtils.isEmpty(newName)){
            String smbPath = smbFile.getPath();
            // The new URL is the parent URL from getParent with newName appended. Failures are
            // only printed, so the caller is not told.
            smbPath = smbFile.getParent()+newName;
            try {
                SmbFile newSmbFile = new SmbFile(smbPath);
                smbFile.renameTo(newSmbFile);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
    }

    public void deleteFile(SmbFile smbFile){
        if (smbFile != null){
            try {
                // Anything that is not a file is emptied first, depth-first, so each folder is
                // deleted only after its contents. An exception stops the current level and is
                // only printed.
                if (!smbFile.isFile()){
                    SmbFile[] smbFiles = smbFile.listFiles();
                    for (SmbFile file : smbFiles) {
                        deleteFile(file);
                    }
                    smbFile.delete();
                }else{
                    smbFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class DownSmbFileThread extends Thread{

        /**
         * Cleared by stopDown; the copy loop checks it before writing each chunk.
         */
        private boolean isRun = true;

        private DownSmbFileListener downSmbFile;
        /**
         * Remote file whose modification time is compared with the cache record and later stored
         * in it.
         */
        private SmbFile smbFile_chuan;
        private Context context;
        private String smbFilePath,macAddress;

        public DownSmbFileThread(Context context,String macAddress,String smbFilePath,DownSmbFileListener downSmbFile){
            this.downSmbFile = downSmbFile;
            this.smbFilePath = smbFilePath;
            this.context = context;
            this.macAddress = macAddress;
        }

        public void run() {
            super.run();
            try {
                //需要下载文件的bean对象
                smbFile_chuan = new SmbFile(smbFilePath);
                //根据下载路径从数据库中查找该文件是否已经下载过了
                ModelDownloadName list = Utils.getDbUtils().findFirst(Selector.from(ModelDownloadName.class).where("url", "=", getPath(smbFilePath)));
                //数据库没有数据，直接下载
                if (list == null){
                    downSmbFile(smbFilePath,downSmbFile);
                }else{
                    //数据库中已经存在数据，比对后再进行处理
                    //确保在同一台设备上上次下载过该文件
                    if (list.getChangeTime() == smbFile_chuan.lastModified() && macAddress.equals(list.getMacAddress())){
                        File file = new File(list.getFilePath());
                        LogUtils.e("-----存在相同文件不需要下载------>");
                        if (file.exists()){
                            // The cache-hit path reports onSuccess without any onStart or
                            // onLoading call.
                            downSmbFile.onSuccess(smbFilePath,file);
                        }else{
                            //文件相同可是文件已经不存在在本地
                            downSmbFile(smbFilePath,downSmbFile);
                        }
                    }else{
                        //不相同文件，直接下载
                        downSmbFile(smbFilePath,downSmbFile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                downSmbFile.onFaild(smbFilePath,e);
            }
        }

        public void stopDown(){
           isRun = false;
        }

        private void downSmbFile(String smbFilePath, final DownSmbFileListener downSmbFile) {
            final String downPath = smbFilePath;
            LogUtils.e("---------->" + smbFilePath);
            // Invalid paths return without any listener call, so the caller hears nothing for
            // them.
            if (smbFilePath == null || TextUtils.isEmpty(smbFilePath) || smbFilePath.lastIndexOf("/")<=0){
                return;
            }
            SmbFileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                //sample:smb://192.168.2.12/Share/首页.jpg
                SmbFile smbFile = new SmbFile(smbFilePath);
                if (smbFile.isDirectory()){
                    // Directories cannot be downloaded and are reported through onFaild before
                    // onStart.
                    downSmbFile.onFaild(downPath,new Exception("SmbFile not is Directory"));
                    return;
                }
                //下载开始回调
                downSmbFile.onStart(downPath);
                fileInputStream = new SmbFileInputStream(smbFile);
                String fileName = smbFilePath.substring(smbFilePath.lastIndexOf("/")+1,smbFilePath.length());
                // Prefixing the current time in milliseconds gives each download its own local
                // file, so repeated downloads of one name don't overwrite each other. If
                // createFile returns null, the FileOutputStream constructor throws and the catch
                // reports onFaild.
                File downFile = createFile(new File(ROOTPATH+"/"+System.currentTimeMillis()+fileName));
                fileOutputStream = new FileOutputStream(downFile);
                byte[] buffer = new byte[100*1024];
                int len = -1;
                long readLength = 0;
                // onLoading receives this total with the running count. With the 100 KB buffer, a
                // 256,000-byte file reports 102400, 204800 and 256000, though a read may return
                // fewer bytes than the buffer holds.
                long allLength = smbFile.length();
                while ((len = fileInputStream.read(buffer))>0) {
                    if (isRun) {
                        fileOutputStream.write(buffer, 0, len);
                        readLength += len;
                        downSmbFile.onLoading(downPath, allLength, readLength);
                    }else{
                        break;
                    }
                }
                fileInputStream.close();
                fileOutputStream.close();
                // On completion, success is reported first and the cache record is saved after it.
                // A stopped download deletes the partial file and sends no callback.
                if (isRun)
                {
                    downSmbFile.onSuccess(downPath, downFile);
                    downSuccessSaveToDb(downFile);
                }
                else
                {
                    LogUtils.i("=========停止下载");
                    downFile.delete();
                    //stopdown
                }
            } catch (Exception e) {
                e.printStackTrace();
                downSmbFile.onFaild(downPath,e);
            }finally{
                //关闭流对象
                try {
                    // Closing here covers exception paths where the closes inside the try were not
                    // reached.
                    if (fileInputStream != null){
                        fileInputStream.close();
                    }
                    if (fileOutputStream != null){
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        //下载完成将下载下来的文件路径，更改时间，MAC地址保存到数据库中
        private void downSuccessSaveToDb(File file) {
            try {
                ModelDownloadName downloadName = new ModelDownloadName();
                downloadName.setChangeTime(smbFile_chuan.lastModified());
                downloadName.setFilePath(file.getPath());
                downloadName.setMacAddress(macAddress);
                downloadName.setUrl(getPath(smbFilePath));
                // Deleting any record with the same key before saving keeps one record per share
                // path, so the next run() lookup finds this download's file, time and MAC address.
                Utils.getDbUtils().delete(ModelDownloadName.class, WhereBuilder.b("url", "=", getPath(smbFilePath)));
                Utils.getDbUtils().save(downloadName);
            } catch (DbException e) {
                e.printStackTrace();
            } catch (SmbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks run on the downloading thread: onStart once a transfer begins, onLoading per
     * chunk, then onSuccess with the local file or onFaild with the error. A stopped download ends
     * with neither.
     */
    public interface DownSmbFileListener{
        void onStart(String smbFilePath);
        void onLoading(String smbFilePath,long allLength,long readLength);
        void onSuccess(String smbFilePath,File file);
        void onFaild(String smbFilePath,Exception e);
    }



}
