/*
 * Uploads a local file or folder tree to a device through API callbacks, one queued step at a
 * time, and records progress in the database so that a paused or failed upload can resume.
 * startTransfer walks the tree into a list of create-folder, write and rename steps. Handler
 * message 2 then saves the totals and runs the head of that list. Each device callback either
 * advances the list through message 4, which drops the finished step and runs the next one, or
 * ends the run through transferError. Writes go in 4096-byte chunks, each sent only after the
 * previous write's result arrives, and a one-second ticker driven by message 5 computes the speed
 * shown in progress broadcasts.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;

import com.tornerio.db.DBHelper;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.common.TransferCommon;
import com.syvatec.client.vo.CloseFileResult;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.ExcuteInfo;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.client.vo.OpenFileResult;
import com.syvatec.client.vo.ReadFileResult;
import com.syvatec.client.vo.TransferExcuteInfo;
import com.syvatec.client.vo.TransferInfo;
import com.syvatec.client.vo.WriteFileResult;
import com.syvatec.wifilib.API;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 上传本地文件请求
public class UploadLocalFiles extends TransferCommon {

    /**
     * Root file or folder picked for upload; its absolute path is the prefix cut from every path
     * under it when device paths are built.
     */
    private File uploadFile;
    /**
     * Shared 4096-byte read buffer; each chunk is copied to its exact read length before
     * WriteFile.
     */
    private byte[] contants;

    private String currentName;
    private String mac;
    private int device;
    private int client;

    private boolean isSame;
    private String fileName;
    private long fileCount;

    /**
     * Bytes written across all files in this run, added after each successful write result.
     */
    private long uploadLength;
    private TransferExcuteInfo transferExcuteInfo;
    /**
     * Bytes of the current file confirmed written; saved as the resume position on a pause or
     * failure, and reset to 0 when a step finishes.
     */
    private long fileUploadLength;//上传文件长度
    /**
     * Value of uploadLength when a paused transfer resumed, subtracted in the speed calculation so
     * only bytes of this run count.
     */
    private long transedLength;

    private List<ExcuteInfo> excuteInfos;

    private RandomAccessFile accessFile;

    private TransferManager transferManager;

    private DbUtils dbUtils;

    /**
     * Descriptor the device returned from OpenFile, used by every WriteFile and CloseFile of the
     * current file.
     */
    private int filed;
    private int writeLength = 4096;
    /**
     * Bytes in the last read chunk; 0 at end of file, because read's -1 is clamped.
     */
    private int upload;
    /**
     * Sum of all file sizes in the tree, used as the total in progress broadcasts.
     */
    private long allLength;
    /**
     * Bytes skipped in the local file and the device position of the first write; it holds a
     * resume point only until the first chunk of a file is sent.
     */
    private long offset;
    private String speed;
    /**
     * Cleared by stop, exit, delete, finish and errors; checked before each step, on each write
     * result and by the speed ticker.
     */
    private boolean isTransfer = true;

    // Resumes a transfer restored from the database
    public UploadLocalFiles(int device, int client, TransferInfo transferInfo,
                            List<ExcuteInfo> excuteInfos, TransferManager transferManager) {
        this.contants = new byte[writeLength];

        this.device = device;
        this.client = client;
        this.transferManager = transferManager;
        this.excuteInfos = excuteInfos;
        this.transferInfo = transferInfo;
        // The record and every stored step take this object's client value as their ID; saveStatus
        // and transferError find step rows by ExcuteID equal to client.
        this.transferInfo.setTransferID(client);
        this.transferInfo.setStartTime(System.currentTimeMillis());
        this.isSame = transferInfo.getIsSame() == 1;
        // The saved current length becomes both the skip offset and the per-file written count, so
        // the head step resumes mid-file.
        this.offset = transferInfo.getCurrentLength();
        this.fileUploadLength = offset;
        this.allLength = transferInfo.getAllLength();
        this.fileCount = transferInfo.getFileCount();
        this.dbUtils = Utils.getDbUtils();
        for (ExcuteInfo info : this.excuteInfos) {
            info.setExcuteID(client);
        }
    }

    /**
     * Starts a new upload of uploadFile into the device folder toPath; the steps are built later
     * by startTransfer.
     */
    public UploadLocalFiles(int device, int client, boolean isSame, File uploadFile,
                            String toPath, TransferManager transferManager) {
        this.contants = new byte[writeLength];

        this.uploadFile = uploadFile;
        this.device = device;
        this.isSame = isSame;
        this.client = client;
        this.transferManager = transferManager;
        this.transferInfo = new TransferInfo();
        this.transferInfo.setMac(Utils.shareGet("connect_bssid", "")
                .toString());
        this.transferInfo.setCurrentName(uploadFile.getName());
        this.transferInfo.setFileType(getFileType(uploadFile
                .getAbsolutePath()));
        this.transferInfo.setFromPath(uploadFile.getAbsolutePath());
        this.transferInfo.setTime(System.currentTimeMillis());
        this.transferInfo.setToPath(toPath);
        this.transferInfo.setStartTime(System.currentTimeMillis());
        // Status 3 marks a transfer whose steps are not built yet; continueTransfer and
        // exitTransfer check for it.
        this.transferInfo.setStatus(3);
        this.transferInfo.setTransferStatus(2);
        this.transferInfo.setTrnsferName(uploadFile.getName());
        this.transferInfo.setTransferID(client);
        this.transferInfo.setIsSame(isSame == true ? 1 : 0);
        this.mac = this.transferInfo.getMac();
        this.dbUtils = Utils.getDbUtils();
    }

    /**
     * Maps the FileUtils category of the path to the matching TransferInfo constant; a category
     * not listed leaves 0.
     */
    private int getFileType(String fileName) {
        FileUtils.FileType type = FileUtils.instance().getFileType(fileName);
        int filetype = 0;
        switch (type) {
            case App:
                filetype = TransferInfo.FileType.APP;
                break;
            case Img:
                filetype = TransferInfo.FileType.IMG;
                break;
            case Music:
                filetype = TransferInfo.FileType.MUSIC;
                break;
            case Vedio:
                filetype = TransferInfo.FileType.VEDIO;
                break;
            case File:
                filetype = TransferInfo.FileType.FILE;
                break;
        }

        return filetype;
    }

    /**
     * Only builds the step list; all further work continues through handler messages and device
     * callbacks.
     */
    @Override
    public void startTransfer() {
        startCaculater();
    }

    /**
     * Rebuilds the step list from scratch, then hands control to the handler with message 2, which
     * saves the list and starts the steps.
     */
    private void startCaculater() {
        excuteInfos = new ArrayList<ExcuteInfo>();
        fileName = uploadFile.getName();
        // When isSame is set, the root takes the name FileUtils.getSameName returns, and every
        // device path below is built under that name.
        if (isSame) {
            fileName = FileUtils.instance().getSameName(uploadFile.getName(),
                    uploadFile.isFile());
        }

        cacuExcute(uploadFile);

        this.handler.sendEmptyMessage(2);
    }

    /**
     * Walks the tree depth first. A folder adds its create step (type 1) before the steps of its
     * children, so folders exist on the device before their files. Each file adds a write to the
     * ".syvatec" path (type 6), then a move to the real name (type 7). Returns the running
     * allLength, which is never reset here.
     */
    private long cacuExcute(File file) {

        // Device path is toPath, then the root's name, then the part of this file's path below the
        // root; toPath "/d", root "/sd/Pics" and file "/sd/Pics/a.jpg" give "/d/Pics/a.jpg", and
        // the root itself gives "/d/Pics".
        String toPath =
                transferInfo.getToPath() + "/" + fileName
                        + file.getAbsolutePath().substring(uploadFile.getAbsolutePath().length(), file.getAbsolutePath().length());

        if (file.isDirectory()) {
            excuteInfos.add(new ExcuteInfo(mac, client,
                    ExcuteInfo.ExcuteType.CreateFloder, null, toPath, 0L));
            // listFiles may return null, for example for an unreadable folder; such a folder still
            // gets its create step but no children.
            File[] fs = file.listFiles();
            if (fs != null && fs.length > 0) {
                for (File f : fs) {
                    cacuExcute(f);
                }
            }
        } else {
            this.allLength += file.length();
            this.fileCount++;
            excuteInfos.add(new ExcuteInfo(mac, client,
                    ExcuteInfo.ExcuteType.Transfer, file.getAbsolutePath(),
                    getExcuteFilePath(toPath), file.length()));

            excuteInfos.add(new ExcuteInfo(mac, client,
                    ExcuteInfo.ExcuteType.Rename,
                    getExcuteFilePath(toPath), toPath));


            LogUtils.i("------上传文件=" + getExcuteFilePath(toPath));
            LogUtils.i("------重命名=" + toPath);
        }
        return this.allLength;
    }

    /**
     * Swaps the text after the last dot for ".syvatec", so a file is written under a temporary name
     * and step 7 renames it. For example, "/d/Pics/a.jpg" becomes "/d/Pics/a.syvatec". The dot is
     * searched in the whole path, so a dot in a folder name counts when the file name has none.
     * With no dot after position 0, the path comes back unchanged.
     */
    public String getExcuteFilePath(String excutePath) {
        String excuteSyvatecPath = excutePath;
        if (excutePath.lastIndexOf(".") > 0) {
            excuteSyvatecPath = excutePath.substring(0, excutePath.lastIndexOf
                    (".")) + ".syvatec";
        }
        return excuteSyvatecPath;
    }

    /**
     * Hands removal of this upload to the TransferManager under its client ID.
     */
    public void saveStopStatus() {

        transferManager.deleteUpload(client);
    }


    /**
     * A record with _id 0 is inserted and gets its ID bound, and its steps are not written in that
     * branch. A saved record is updated, and its step rows matched by ExcuteID equal to client are
     * replaced with the current list.
     */
    public void saveStatus(TransferInfo transferInfo,
                           List<ExcuteInfo> excuteInfos) {
        try {
            if (transferInfo.get_id() == 0) {
                dbUtils.saveBindingId(transferInfo);
            } else {
                dbUtils.saveOrUpdate(transferInfo);
                dbUtils.delete(ExcuteInfo.class,
                        WhereBuilder.b(DBHelper.ExcuteInfo.ExcuteID, "=", client));
                dbUtils.saveBindingIdAll(excuteInfos);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag; the running step or chunk notices it on its next callback and saves
     * the resume state at that point.
     */
    @Override
    public void stopTransfer() {

        isTransfer = false;
    }

    /**
     * Drops the remaining steps, marks status 5 and deletes the record by its _id; step rows keyed
     * to client are not touched here.
     */
    @Override
    public void deleteTransfer() {

        this.excuteInfos.clear();
        this.transferInfo.setStatus(5);
        isTransfer = false;

        try {
            dbUtils.delete(TransferInfo.class,
                    WhereBuilder.b(DBHelper.TransferInfo._ID, "=", transferInfo.get_id()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the transfer finished (status 4) with its full length counted, clears the resume
     * position and the transfer ID, and stops the speed ticker. The findAll loop only logs.
     */
    @Override
    public void onDestory() {
        try {
            isTransfer = false;
            transferInfo.setTransferLength(transferInfo.getAllLength());
            transferInfo.setCurrentLength(0L);
            transferInfo.setStatus(4);
            transferInfo.setTransferID(0);
            dbUtils.saveOrUpdate(transferInfo);

            List<TransferInfo> infos = dbUtils.findAll(TransferInfo.class);
            LogUtils.i("-------find all");
            for (TransferInfo info : infos) {

                LogUtils.i((info.get_id() + "---------"
                        + info.getTrnsferName() + "----" + info
                        .getFromPath()));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 3 means the steps were never built, so the tree is walked again. Status 1 is a pause,
     * so the counters come back from the record and the head step runs with offset as its skip.
     * Any other status only sets isTransfer.
     */
    @Override
    public void continueTransfer() {
        isTransfer = true;
        if (transferInfo.getStatus() == 3) {
            startCaculater();
        } else if (transferInfo.getStatus() == 1) {
            transferInfo.setStatus(2);
            fileUploadLength = transferInfo.getCurrentLength();
            uploadLength = transferInfo.getTransferLength();
            offset = transferInfo.getCurrentLength();
            transedLength = uploadLength;
            handler.sendEmptyMessage(5);
            if (excuteInfos.size() > 0) {
                excuteList(excuteInfos.get(0));
            } else {
                // With no steps left, the end is broadcast with offset as its value and the record
                // is closed.
                broadUtils.sendBroadCast(
                        "local_file_write_end",
                        "excuted_id", String.valueOf(offset));

                onDestory();
            }
        }
    }

    /**
     * Marks a started transfer as paused (status 1) for a later continueTransfer; a transfer whose
     * steps were not built keeps status 3.
     */
    @Override
    public void exitTransfer() {
        if (transferInfo.getStatus() != 3) {
            transferInfo.setStatus(1);
        }
        isTransfer = false;

    }

    /**
     * The open result code is not checked here. The first chunk is read from the local file, which
     * excuteList already moved to offset, and is written at offset in the device file.
     */
    @Override
    public void onOpenResult(final OpenFileResult openFileResult) {
        LogUtils.i("-----open result=" + openFileResult.getResult());
        filed = openFileResult.getFd();
        try {
            // read returns -1 at end of file; clamping it to 0 keeps copyOf's length valid and
            // makes the write empty.
            upload = Math.max(accessFile.read(contants), 0);
            LogUtils.i("------upload=" + upload + "----contants=" + contants);
            API.WriteFile(client, filed, offset, Arrays.copyOf(contants, upload));
            // offset is cleared once the first chunk is sent, and the WriteFile calls that follow
            // pass this cleared value.
            offset = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the chunk loop: each write result triggers the next read and write, so only one write
     * is outstanding at a time. For a 10,000-byte file the reads are 4096, 4096 and 1808, and the
     * third result finishes the file. An 8192-byte file needs a third, empty write before it
     * finishes.
     */
    @Override
    public void onWriteFileResult(WriteFileResult writeFileResult) {
        try {
            LogUtils.i("-------result=" + writeFileResult.getResult());
            // A pause takes effect here, between chunks: the device file is closed and
            // saveStopInfo records fileUploadLength, which counts only bytes whose write was
            // confirmed.
            if (!isTransfer) {
                if (accessFile != null) {
                    accessFile.close();
                }
                API.CloseFile(client, filed);
                saveStopInfo();
                LogUtils.i("------------暂停下载");
            } else if (writeFileResult.getResult() == 0) {
                uploadLength += upload;
                fileUploadLength += upload;

                // A read shorter than writeLength ends the file, and so does an empty read at end
                // of file. Only full 4096-byte reads go on to the next chunk.
                if (upload < writeLength) {
                    LogUtils.i("----上传文件完成" + "----upload=" + upload
                            + "----allupload=" + uploadLength
                            + "-----allLength=" + accessFile.length());
                    API.CloseFile(client, filed);
                    if (accessFile != null) {
                        accessFile.close();
                    }
                    // Message 4 drops this Transfer step, so the Rename step queued after it runs
                    // next.
                    handler.sendEmptyMessage(4);
                } else {
                    LogUtils.i("----继续上传" + "----upload=" + upload + "----allupload=" + uploadLength + "----allLength=" + accessFile.length());
                    upload = Math.max(accessFile.read(contants), 0);
                    LogUtils.i("---读取长度=" + upload);
                    if (upload < writeLength) {
                        LogUtils.i("-----");
                    }
                    API.WriteFile(client, filed, offset, Arrays.copyOf(contants, upload));
                    // The progress broadcast after each chunk carries allLength and uploadLength
                    // across all files, plus the latest speed text.
                    this.transferExcuteInfo = new TransferExcuteInfo(client, allLength,
                            uploadLength, null, fileCount, true, speed, 2);
                    broadUtils.sendBroadCast(
                            "device_file_write",
                            "excuted_id", String.valueOf(client),
                            "transfer_info", transferExcuteInfo);
                }
            } else {
                // A nonzero write result closes both files, and transferError saves the state with
                // status 1 so the run can be resumed.
                LogUtils.i("------写入失败");
                API.CloseFile(client, filed);
                if (accessFile != null)
                    accessFile.close();
                transferError();

            }
        } catch (IOException e) {
            // A local read or close failure is handled like a device write failure.
            e.printStackTrace();
            try {
                transferError();
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onReadFileResult(ReadFileResult readFileResult) {

    }

    @Override
    public void onCloseResult(CloseFileResult closeFileResult) {

    }

    @Override
    public void onMetaDataResult(MetaDataResult metaDataResult) {

    }

    /**
     * Only result 0 advances to the next step; any other result stops the run through
     * transferError.
     */
    @Override
    public void onCreateFloderResult(CreateFloderResult createFolderResult) {
        if (createFolderResult.getResult() == 0) {
            handler.sendEmptyMessage(4);
        } else {
            transferError();
        }
    }

    /**
     * Only result 4 advances the list; any other nonzero result ends the run through
     * transferError, and result 0 sends no message.
     */
    @Override
    public void onMoveResult(MoveResult moveResult) {
        LogUtils.i("-----onMoveResult result=" + moveResult.getResult());
        if (moveResult.getResult() == 4) {
            handler.sendEmptyMessage(4);
        } else {
            if (moveResult.getResult() != 0) {
                transferError();
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object, and all step changes run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    excuteMeta((MetaDataResult) msg.obj);
                    break;
                // Message 2 follows the tree walk. It saves the totals and steps and announces
                // allLength and fileCount. It then starts the first step and the speed ticker, or,
                // with no steps, reports the end at once.
                case 2:
                    transferInfo.setStatus(2);
                    transferInfo.setAllLength(allLength);
                    transferInfo.setFileCount(fileCount);
                    saveStatus(transferInfo, excuteInfos);

                    transferExcuteInfo = new TransferExcuteInfo(client,
                            allLength, 0L, null, fileCount, false, speed, 2);
                    broadUtils.sendBroadCast(
                            "device_file_caculater_success",
                            "excuted_id", String.valueOf(client),
                            "transfer_info", transferExcuteInfo);
                    if (excuteInfos.size() > 0) {
                        excuteList(excuteInfos.get(0));
                        // The speed clock starts here, after the first step is sent.
                        transferInfo.setStartTime(System.currentTimeMillis());
                        handler.sendEmptyMessage(5);
                    } else {
                        transferExcuteInfo = new TransferExcuteInfo(client,
                                allLength, allLength,
                                transferExcuteInfo.getFileName(), fileCount,
                                false, speed, 4);

                        broadUtils
                                .sendBroadCast(
                                        "device_file_write_end",
                                        "excuted_id",
                                        String.valueOf(client),
                                        "transfer_info",
                                        transferExcuteInfo);
                        onDestory();
                    }
                    break;
                // Message 4 means the head step finished or was skipped. Per-file state is reset
                // so the next Transfer step reads from byte 0, then the step is removed and the
                // next one runs. An empty list ends the run: the finish broadcast carries
                // allLength as both total and done, and onDestory closes the record.
                case 4:
                    accessFile = null;
                    fileUploadLength = 0;
                    offset = 0;
                    if (excuteInfos.size() > 0) {
                        excuteInfos.remove(0);
                    }
                    if (excuteInfos.size() > 0) {
                        excuteList(excuteInfos.get(0));
                    } else {
                        LogUtils.i("------列表执行完成");
                        transferExcuteInfo = new TransferExcuteInfo(client,
                                allLength, allLength,
                                transferExcuteInfo.getFileName(), fileCount,
                                false, speed, 4);

                        broadUtils
                                .sendBroadCast(
                                        "device_file_write_end",
                                        "excuted_id",
                                        String.valueOf(client),
                                        "transfer_info",
                                        transferExcuteInfo);
                        onDestory();

                    }
                    break;
                // Message 5 is the speed tick; it reposts cacuSpeed one second later only while
                // isTransfer holds, so the loop ends once the transfer stops.
                case 5:
                    if (isTransfer) {
                        handler.postDelayed(cacuSpeed, 1000L);
                    }
                    break;
            }
        }
    };

    private void excuteMeta(MetaDataResult metaDataResult) {

    }

    /**
     * Sends the device request for one step; its callback reports back later through message 4 or
     * transferError. When stopped, it saves the resume state instead.
     */
    private void excuteList(final ExcuteInfo excuteInfo) {
        if (!isTransfer) {
            saveStopInfo();
        } else {
            switch (excuteInfo.getExcuteType()) {
                case ExcuteInfo.ExcuteType.CreateFloder:
                    API.CreateFolder(client, excuteInfo.getToPath());
                    break;
                case ExcuteInfo.ExcuteType.Transfer:
                    LogUtils.i("-----excute upload file=" + excuteInfo.getFromPath() + "---topath=" + excuteInfo.getToPath());
                    try {
                        File excuteFile = new File(excuteInfo.getFromPath());
                        // A local file that no longer exists is skipped through message 4; the
                        // Rename step after it still runs.
                        if (!excuteFile.exists()) {
                            handler.sendEmptyMessage(4);
                            return;
                        }
                        long excuteOffset = offset;
                        // A local file shorter than the saved offset is treated as an error
                        // instead of being resumed.
                        if (excuteFile.length() >= excuteOffset) {
                            long skipLength = 0;
                            accessFile = new RandomAccessFile(excuteFile, "r");
                            skipLength = excuteOffset;
                            // skipBytes takes an int, so skip large offsets in steps
                            do {
                                if (skipLength > Integer.MAX_VALUE) {
                                    accessFile.skipBytes(Integer.MAX_VALUE);
                                    skipLength -= Integer.MAX_VALUE;
                                } else {
                                    accessFile.skipBytes((int) skipLength);
                                    skipLength = 0;
                                }
                            } while (skipLength > 0);
                            // The device file is opened in "w" mode with the MD5 of the whole
                            // local file; the reply arrives in onOpenResult, which sends the first
                            // chunk.
                            API.OpenFile(client, excuteInfo.getToPath(), "w",
                                    FileUtils.instance().getFileMD5String(excuteFile));
                            LogUtils.i("-----open file=" + excuteInfo.getToPath());
                        } else {
                            transferError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        transferError();
                    }
                    break;
                // Moves the finished ".syvatec" file to its real name; the reply arrives in
                // onMoveResult.
                case ExcuteInfo.ExcuteType.Rename:
                    LogUtils.i("-----rename----from=" + excuteInfo.getFromPath() + "---to=" + excuteInfo.getToPath());
                    API.FileopsMove(client, excuteInfo.getFromPath(), excuteInfo
                            .getToPath());
                    break;
            }
        }
    }

    /**
     * Computes bytes per second since startTime. For example, 3,000,000 bytes written this run
     * over 6 elapsed seconds gives 500,000, shown through Utils.getFileFormatter with "/s" added.
     * It then sends message 5 to schedule itself again.
     */
    Runnable cacuSpeed = new Runnable() {

        @Override
        public void run() {

            long now = System.currentTimeMillis();
            // Elapsed time is counted in whole seconds by integer division.
            long time = (now - transferInfo.getStartTime()) / 1000;
            long speedL = (uploadLength - transedLength) / time;

            speed = Utils.getFileFormatter(speedL) + "/s";
            LogUtils.i("----speed=" + speed);

            handler.sendEmptyMessage(5);
        }
    };

    /**
     * Records a pause. The bytes written of the current file become both offset and the stored
     * current length, so continueTransfer skips them in the local file and writes on from there.
     */
    private void saveStopInfo() {
        offset = fileUploadLength;
        transferInfo.setStatus(1);

        LogUtils.i("----stop  offset=" + offset);

        transferInfo.setCurrentLength(fileUploadLength);

        transferInfo.setFileCount(fileCount);
        transferInfo.setTransferLength(uploadLength);

        saveStatus(transferInfo, excuteInfos);
    }

    /**
     * Records a failure as status 1, so continueTransfer can resume it like a pause, and
     * broadcasts the failure with the current counts. The stored transfer length grows by this
     * run's uploadLength.
     */
    private void transferError() {
        offset = fileUploadLength;
        try {
            if (accessFile != null)
                accessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        transferInfo.setStatus(1);

        transferInfo.setCurrentLength(fileUploadLength);
        transferInfo.setTransferLength(transferInfo.getTransferLength() + uploadLength);

        isTransfer = false;


        transferExcuteInfo = new TransferExcuteInfo(client,
                allLength, uploadLength,
                null, fileUploadLength,
                true, speed, transferInfo.getStatus());

        broadUtils.sendBroadCast(
                "device_file_write_faild",
                "excuted_id", String.valueOf(client),
                "transfer_info", transferExcuteInfo);

        // The record is replaced by deleting rows that share its Time and saving it again; its
        // step rows keyed by client are then replaced with the remaining list.
        try {
            dbUtils.delete(TransferInfo.class,
                    WhereBuilder.b(DBHelper.TransferInfo.Time, "=", transferInfo.getTime()));
            dbUtils.saveOrUpdate(transferInfo);

            dbUtils.delete(ExcuteInfo.class,
                    WhereBuilder.b(DBHelper.ExcuteInfo.ExcuteID, "=", client));
            dbUtils.saveOrUpdateAll(excuteInfos);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
