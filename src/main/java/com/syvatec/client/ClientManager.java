/*
 * Wraps the native Wi-Fi device library for the app's file screens: one shared device connection
 * plus one client id per ClientManager instance. init runs once, creating the device, connecting
 * with fixed credentials and building the transfer and file-operation managers that share its id.
 * Each instance then creates its own client and registers it in the static clientMap with its task
 * listener. Requests go out through API calls keyed by that client id, and replies on
 * clientListener are handed to the instance's Handler so the task listener is called on the thread
 * that built the instance. Device state changes arrive on deviceListener and are sent out as
 * broadcasts.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tornerio.utils.BroadUtils;
import com.tornerio.utils.FileUtils;
import com.tornerio.vo.FileInfo;
import com.lidroid.xutils.util.LogUtils;
import com.syvatec.client.listener.ClientTaskListener;
import com.syvatec.client.vo.CreateFloderResult;
import com.syvatec.client.vo.MetaDataResult;
import com.syvatec.client.vo.MoveResult;
import com.syvatec.wifilib.API;
import com.syvatec.wifilib.ClientListener;
import com.syvatec.wifilib.DeviceListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientManager {

	private static TransferManager	transferManager;
	private static FileExcuteManager		excuteManager;
	/**
	 * Device id from API.NewDevice; it stays -1 until init runs and is shared by every instance
	 * and both managers.
	 */
	private static int device = -1;
	private int client ;
	/**
	 * Maps each API client id to the listener of the instance that created it; being static, one
	 * map serves all instances, and handler drops replies whose id is no longer here.
	 */
	private static Map<Integer, ClientTaskListener>	clientMap		= new HashMap<Integer, ClientTaskListener>();
	private static boolean							isInited		= false;

	/**
	 * Set and cleared only by OnDeviceStatusChanged.
	 */
	private static boolean	hasConnect	= false;
	private static final String USER = "root";
	private static final String PWD = "admin";

	public static void init(String hostName) {
		// The guard makes repeated calls no-ops until deinie resets the flag; the device must
		// exist before Connect and before the managers are built with its id.
		if (!isInited) {
			LogUtils.i("-----------注册");
			API.Init();// 此处程序要做判断，只执行一次 ---- OK
			isInited = true;
			// 建立一个设备
			device = API.NewDevice(deviceListener);
			API.Connect(device,hostName, USER,PWD);
			transferManager = TransferManager.init(device);
			excuteManager =  FileExcuteManager.init(device);
		}
	}

	/**
	 * Clears the flag first, so a later init runs the whole setup again.
	 */
	public static void deinie() {
		if (isInited) {
			LogUtils.i("-----------注销");
			isInited = false;
			API.DeleteDevice(device);
			LogUtils.i("-------API.DeleteDevice");
			API.Deinit();
			LogUtils.i("-------API.Deinit");
		}
	}

	/**
	 * Builds the manager lazily from the current device id, so a call before init gets one made
	 * with -1.
	 */
	public static TransferManager getTransferManager(){
		if(transferManager == null){
			transferManager = TransferManager.init(device);
		}
		return transferManager;
	}

	/**
	 * Same lazy pattern as getTransferManager, keyed on the same device id.
	 */
	public static FileExcuteManager getExcuteManager() {
		if(excuteManager == null){
			excuteManager = FileExcuteManager.init(device);
		}
		return excuteManager;
	}
	/**
	 * clientListener and handler are instance field initialisers, which Java runs before this
	 * body, so both exist when NewClient is called; the returned id is the key that ties later
	 * replies back to clientTaskListener.
	 */
	public ClientManager(ClientTaskListener clientTaskListener) {
		client = API.NewClient(device, clientListener);// 创建一个客户端
		clientMap.put(client, clientTaskListener);
	}

	/**
	 * Deletes this instance's client and forgets its listener, for the screen that made it when
	 * that screen is destroyed. A reply still on its way is then dropped.
	 */
	public void deleteClient() {
		API.DeleteClient(device, client);
		clientMap.remove(client);
	}


	/**
	 * The listing comes back through OnClientMetadata as message 1 and reaches the listener's
	 * onMetaData as message 4.
	 */
	public void metaData(String metaPath) {
		// 获取磁盘路径下的东西
		LogUtils.i("API.MetaData  client=" + client + "---metapath=" + metaPath);
		API.MetaData(client, metaPath);
	}

	/**
	 * The outcome comes back through OnClientCreateFolder as message 2 and then onCreateFloder.
	 */
	public void createFloder(String floderPath) {
		LogUtils.i("------API.CreateFolder client=" + client + "---path=" + floderPath);
		API.CreateFolder(client, floderPath);
	}

	/**
	 * A null path is ignored; any other string, the empty one included, is passed to the API.
	 */
	public void deleteFile(String deletePath) {
		if (deletePath == null) {
			return;
		}
		LogUtils.i("----delete path=" + deletePath);
		API.FileopsDelete(client, deletePath);
	}

	/**
	 * Only plain files are moved; a null file, a folder or an empty target returns silently. The
	 * destination is the folder plus the file name, e.g. toPath /mnt/usb and a.txt give
	 * /mnt/usb/a.txt, and the reply arrives as message 3, which reports through onRename.
	 */
	public void moveFile(FileInfo moveFile,String toPath){
		if(moveFile == null || !moveFile.isFile() || TextUtils.isEmpty(toPath)){
			return;
		}
		String topath = toPath+"/"+moveFile.getFileName();
		LogUtils.i("-----move fromPath="+moveFile.getFilePath()+"---toPath="+topath);
		API.FileopsMove(client, moveFile.getFilePath(), topath);
	}
	
	/**
	 * Same checks and destination rule as moveFile, using the API copy operation instead.
	 */
	public void copyFile(FileInfo copyFile,String toPath){
		if(copyFile == null || !copyFile.isFile() || TextUtils.isEmpty(toPath)){
			return;
		}
		String topath = toPath+"/"+copyFile.getFileName();
		LogUtils.i("-----copy fromPath="+copyFile.getFilePath()+"---toPath="+topath);
		API.FileopsCopy(client, copyFile.getFilePath(), topath);
	}
	
	/**
	 * Renaming is a move inside one folder. The check appends a slash only when the last character
	 * is not one, so /mnt/a becomes /mnt/a/ and a.txt moves to /mnt/a/b.txt; an empty path stays
	 * empty and a null path throws. The result comes back as message 3 through onRename.
	 */
	public void renameFile(String path,String oldName,String newName){
		if(path.lastIndexOf("/")+1 != path.length()){
			path = path +"/";
		}
			API.FileopsMove(client, path+oldName, path+newName);
	}

	/**
	 * Uses the field directly, so init must have run first; the transfer manager's return value is
	 * passed straight back.
	 */
	public int downlandRecoveryFile(String downPath, String topath) {
		// 根据下载路径和下载后的保存路径去下载文件
		LogUtils.i("----downpath=" + downPath + "----topath=" + topath);
		return transferManager.downlandRecoveryFile(downPath, topath);
	}

	/**
	 * The MD5 is computed only for the log line, reading the whole file before the upload starts.
	 * If anything in the try throws IOException, the trace is printed and -1 is returned.
	 */
	public int uploadBackupFile(String fromPath, String toPath) {
		int isSame = -1;
		try {
			LogUtils.i("-------uploadDeviceFile--------from=" + fromPath + "---to=" + toPath + "----md5="
					+ FileUtils.instance().getFileMD5String(new File(fromPath)));

			isSame = transferManager.uploadBackupFile(fromPath, toPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSame;
	}

	/**
	 * Every file in the first list is handed over before any in the second; the last argument is
	 * false for the first list and true for the second.
	 */
	public void downlandFile(List<FileInfo> downInfos, List<FileInfo> downSameInfos, String savePath) {
		for (FileInfo fileInfo : downInfos) {//下载普通文件
				LogUtils.i("----dwonland normal="+fileInfo.getFilePath());
				transferManager.downDeviceFile(fileInfo, savePath, false);
		}
		
		for (FileInfo fileInfo : downSameInfos) {//下载重复的文件
			LogUtils.i("----dwonland same="+fileInfo.getFilePath());
			transferManager.downDeviceFile(fileInfo, savePath,true);
		}

	}

	public int getDevice() {
		return device;
	}

	public static boolean isHasInit() {
		return isInited;
	}

	public static boolean isHasDeinit() {
		return !isInited;
	}

	public static boolean hasConnected() {
		return hasConnect;
	}

	/**
	 * Listener for the client opened after a successful connection in OnDeviceStatusChanged; only
	 * the folder-creation callback acts, looking up its listener by client id in clientMap.
	 */
	static ClientListener listener = new ClientListener() {

	    @Override
	    public void OnClientReadFile(int client, int error, int content_len, byte[] content) {

	    }

	    @Override
	    public void OnClientWriteFile(int client, int error, int wrote_size) {

	    }

	    @Override
	    public void OnClientOpenFile(int client, int error, int fd, String content) {

	    }

	    @Override
	    public void OnClientMetadata(int client, int error, int content_len, String content) {

	    }

	    @Override
	    public void OnClientFilesPut(int client, String task_id, String response) {

	    }

	    @Override
	    public void OnClientFilesGetData(int client, int error, int fd, byte[] content, int content_len) {

	    }

	    @Override
	    public void OnClientFilesGet(int client, int error, long content_len, int fd, String task_id, String md5) {

	    }

	    @Override
	    public void OnClientFileopsMove(int client, int error, int files_sum, long content_len) {

	    }

	    @Override
	    public void OnClientFileopsDelete(int client, int error, int files_sum, String content) {

	    }

	    @Override
	    public void OnClientFileopsCopy(int client, int error, int files_sum, long content_len) {

	    }

	    @Override
	    public void OnClientCreateFolder(int client, int error) {
			clientMap.get(client).onCreateFloder(error);
	    }

	    @Override
	    public void OnClientCloseFile(int client, int error) {

	    }
	};
	static DeviceListener deviceListener = new DeviceListener() {

		@Override
		public void OnStatistic(final int device, final int bytes_recved, final int bytes_sent) {
			LogUtils.i("#########OnStatistic device="+device+"-------bytes_recved="+bytes_recved+"----bytes_sent="+bytes_sent);
		}


		@Override
		public void OnMonitoredStatusChanged(int device,final String content) {
			// Null or empty status text is ignored.
			if(content == null || TextUtils.isEmpty(content)){
				return;
			}
			try {
				// Expects a JSON object whose array under the key status: (colon included) has, as
				// its first element, an object with a data string; that string is broadcast as mac
				// under list_black. Text that does not parse only prints a trace.
				JSONObject jsonObject = (JSONObject) new JSONObject(content).getJSONArray("status:").get(0);
				String mac = jsonObject.getString("data");
				BroadUtils.getBroadUtils().sendBroadCast("list_black","mac",mac);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void OnDeviceStatusChanged(int device,final int status, final int error) {
			LogUtils.i("#########OnDeviceStatusChanged device="+device+"-------status="+status+"----error="+error);
			// Status 3 is taken as connected: a new client on the static listener asks for a
			// listing of /mnt, then connect_device is broadcast.
			if (status == 3) {//成功
				hasConnect = true;
				int client = API.NewClient(device, listener);// 创建一个客户端
				API.MetaData(client, "/mnt");
				BroadUtils.getBroadUtils().sendBroadCast("connect_device");
			}else if(hasConnect && status != 3) {
				hasConnect = false;
				BroadUtils.getBroadUtils().sendBroadCast("un_connect_device");
			}
		}
	};
	
	/**
	 * Created on the thread that builds the instance, so every reply forwarded below is handled on
	 * that thread's looper.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// client is this instance's id; after deleteClient the key is gone and late replies
			// are dropped.
			if (!clientMap.containsKey(client)) {
				return;
			}
			switch (msg.what) {
				case 1:
					MetaDataResult metaDataResult = (MetaDataResult) msg.obj;
					LogUtils.i("Meta Result="+metaDataResult.getContent());
					// Passes this handler and the code 4 along with the raw reply; case 4 reads
					// arg1 as the clientMap key, arg2 as the first onMetaData argument and obj as
					// the parsed list.
					AnalizeJson.instance().analizeFileInfos(handler,4,metaDataResult.getClient(),metaDataResult.getResult(),metaDataResult.getContent());
					break;
				case 2:

					CreateFloderResult createFloderResult = (CreateFloderResult) msg.obj;
					LogUtils.i("------create floder result="+createFloderResult.getResult());
					// Looks up by the id carried in the result object.
					clientMap.get(createFloderResult.getClient()).onCreateFloder(createFloderResult.getResult());
					break;
				case 3:
					MoveResult moveResult = (MoveResult) msg.obj;
					clientMap.get(moveResult.getClient()).onRename(moveResult.getResult());
					break;
				case 4:
					@SuppressWarnings("unchecked")
					List<FileInfo> fileInfos = (List<FileInfo>)msg.obj;
					clientMap.get(msg.arg1).onMetaData(msg.arg2, fileInfos);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Only forwards replies into handler: codes 1, 2 and 3 carry metadata, folder-creation and
	 * move results.
	 */
	ClientListener clientListener  = new ClientListener() {
		private int result = -1;


		@Override
		public void OnClientWriteFile(int client, int error, int wrote_size) {

		}

		@Override
		public void OnClientReadFile(int client, int error, int content_len, byte[] content) {

		}

		@Override
		public void OnClientOpenFile(int client, int error, int fd, String content) {
		}

		@Override
		public void OnClientMetadata(int client, int error, int content_len, String content) {
			handler.sendMessage(handler.obtainMessage(1, new MetaDataResult(client, error, content_len, content)));
		}

		@Override
		public void OnClientFilesPut(int client, String task_id, String response) {

		}

		@Override
		public void OnClientFilesGetData(int client, int error, int fd, byte[] content, int content_len) {

		}

		@Override
		public void OnClientFilesGet(int client, int error, long content_len, int fd, String task_id, String md5) {

		}

		@Override
		public void OnClientFileopsMove(int client, int error, int files_sum, long content_len) {
			handler.sendMessage(handler.obtainMessage(3, new MoveResult(client, error, files_sum, content_len)));
		}

		@Override
		public void OnClientFileopsDelete(int client, int error, int files_sum, String content) {

		}

		@Override
		public void OnClientFileopsCopy(int client, int error, int files_sum, long content_len) {

		}

		@Override
		public void OnClientCreateFolder(int client, int error) {
			handler.sendMessage(handler.obtainMessage(2,new CreateFloderResult(client, error)));
		}

		@Override
		public void OnClientCloseFile(int client, int error) {

		}
	};

	

}
