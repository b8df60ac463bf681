/*
 * Wraps one API client id and routes native file-operation callbacks onto an Android Handler.
 * Public calls such as UpLoad, MetaData, MkDir and MoveFile post messages to ClientHandler.
 * ImplClientManipulateListener receives callbacks from API and posts their results back to the
 * same handler, or calls excuteFaild directly. The handler tracks the connection state and
 * forwards some results to registered Client_Listener objects. The client id, the current open
 * request, the open result and the transfer buffers are static, so all instances share them and
 * only one transfer is tracked at a time.
 */
package com.syvatec.client;

import android.os.Handler;
import android.os.Message;

import com.tornerio.utils.FileUtils;
import com.syvatec.wifilib.API;
import com.syvatec.wifilib.ClientListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class Client {
	/**
	 * Message codes handled by ClientHandler; values 2 to 4 are not defined here.
	 */
	private static final int MSG_CLIENT_STATUS_CHANGED = 0;
	private static final int MSG_CLIENT_DATA_STATISTIC = 1;

	private static final int MSG_CLIENT_OPEN_FILE = 5;
	private static final int MSG_CLIENT_READ_FILE = 6;
	private static final int MSG_CLIENT_WRITE_FILE = 7;
	private static final int MSG_CLIENT_CLOSE_FILE = 8;

	private static final int MSG_CLIENT_METADATA = 9;
	private static final int MSG_CLIENT_CREATE_FOLDER = 10;
	private static final int MSG_CLIENT_FILEOPS_DELETE = 11;
	private static final int MSG_CLIENT_FILEOPS_MOVE = 12;
	private static final int MSG_CLIENT_FILEOPS_COPY = 13;

	private static final int MSG_CLIENT_FILE_UPLOAD = 14;
	private static final int MSG_CLIENT_FILE_DOWNLAND = 15;

	private static final String MODEL_READ = "r";// 文件打开进行读操作
	private static final String MODEL_WRITE = "w";// 文件打开进行写操作

	/**
	 * Chunk size in bytes for ReadFile requests and for the upload buffer.
	 */
	private static final int READ_LENGTH = 4096;// 读文件长度
	private static final int WRITE_LENGTH = 4096;// 写文件长度

	public enum CONN_STATUS {
		IDLE, CONNECTING, AUTHING, CONNECTED, WAIT_CONNECTING
	}

	// State
	private CONN_STATUS m_status = CONN_STATUS.IDLE;

	/**
	 * Listeners notified by the handler and by excuteFaild; add_listener keeps the entries unique.
	 */
	private ArrayList<Client_Listener> m_listener_list = new ArrayList<Client_Listener>();

	/**
	 * Static and assigned by every constructor, so the most recently created Client sets the id
	 * that all instances use and that status messages are compared against.
	 */
	public static int m_client;

	private ClientHandler m_message_handler = new ClientHandler(this);

	private static byte[] downbits = new byte[READ_LENGTH];

	private static byte[] uploadbits = new byte[WRITE_LENGTH];

	/**
	 * Set by OnClientOpenFile; the MSG_CLIENT_READ_FILE case takes the fd from it.
	 */
	private static OPEN_FILE_RESULT file_open_result;

	/**
	 * The last open request made by UpLoad or DownLoad; OnClientOpenFile reads it to choose read
	 * or write, so a second request before the callback replaces the first.
	 */
	private static OPEN_FILE_INFO info;

	private static RandomAccessFile uploadOutput;

	private static RandomAccessFile downloadInput;

	private static class ClientHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep the Client alive; once it is collected,
		 * messages are dropped.
		 */
		private final WeakReference<Client> m_client;

		public ClientHandler(Client client) {
			m_client = new WeakReference<Client>(client);
		}

		@Override
		public void handleMessage(Message msg) {
			Client client = m_client.get();
			if (client != null) {
				// Every message except status changes is ignored while the state is IDLE.
				if (client.m_status == CONN_STATUS.IDLE
						&& msg.what != MSG_CLIENT_STATUS_CHANGED) {
					return;
				}

				switch (msg.what) {
				case MSG_CLIENT_STATUS_CHANGED: {
					CLIENT_STATUS_CHANGED_INFO status_info = (CLIENT_STATUS_CHANGED_INFO) msg.obj;
					// Status changes for any other client id are ignored.
					if (status_info.client != Client.m_client)
						break;

					// Codes 0 to 4 map to the enum in order; any other code leaves the state
					// unchanged.
					switch (status_info.status) {
					case 0:
						client.m_status = CONN_STATUS.IDLE;
						break;
					case 1:
						client.m_status = CONN_STATUS.CONNECTING;
						break;
					case 2:
						client.m_status = CONN_STATUS.AUTHING;
						break;
					case 3:
						client.m_status = CONN_STATUS.CONNECTED;
						break;
					case 4:
						client.m_status = CONN_STATUS.WAIT_CONNECTING;
						break;
					default:
						break;
					}
					break;
				}
				case MSG_CLIENT_METADATA: {
					// A METADATA_RESULT is delivered to listeners; any other msg.obj is passed to
					// API.MetaData as a string.
					if (msg.obj instanceof METADATA_RESULT) {
						for (Client_Listener listener : client.m_listener_list) {
							listener.on_client_metadata_status(client,
									((METADATA_RESULT) msg.obj).content);
						}
						break;
					}
					String params = msg.obj.toString();
					API.MetaData(Client.m_client, params);
					for (Client_Listener listener : client.m_listener_list) {
					}
					break;
				}
				// Create-folder, delete, move, copy, write and close messages reach these cases,
				// but their listener loops are empty, so no listener method is called for them.
				case MSG_CLIENT_CREATE_FOLDER: {
					for (Client_Listener listener : client.m_listener_list) {
					}
					break;
				}
				case MSG_CLIENT_FILEOPS_DELETE: {
					for (Client_Listener listener : client.m_listener_list) {
					}
					break;
				}
				case MSG_CLIENT_FILEOPS_MOVE: {
					for (Client_Listener listener : client.m_listener_list) {
					}
					break;
				}
				case MSG_CLIENT_FILEOPS_COPY: {
					for (Client_Listener listener : client.m_listener_list) {
					}
					break;
				}
				case MSG_CLIENT_OPEN_FILE: {
					// This local shadows the static info field and takes its request from msg.obj.
					OPEN_FILE_INFO info = (OPEN_FILE_INFO) msg.obj;
					// The read or write message below is queued right after OpenFile is called,
					// without waiting for OnClientOpenFile.
					API.OpenFile(info.client, info.path, info.mode,
							info.checksum);
					for (Client_Listener listener : client.m_listener_list) {
					}
					if (info.mode.equals(MODEL_READ)) {
						sendMessage(obtainMessage(MSG_CLIENT_READ_FILE, info));
					} else {
						sendMessage(obtainMessage(MSG_CLIENT_WRITE_FILE, info));
					}
					break;
				}
				case MSG_CLIENT_READ_FILE: {
					// Uses the static info and file_open_result rather than msg.obj;
					// file_open_result is set only by OnClientOpenFile.
					API.ReadFile(info.client, file_open_result.fd,
							info.offset, READ_LENGTH);
					break;
				}
				case MSG_CLIENT_WRITE_FILE: {
					for (Client_Listener listener : client.m_listener_list) {
					}
					break;
				}
				case MSG_CLIENT_CLOSE_FILE: {
					for (Client_Listener listener : client.m_listener_list) {
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	public Client(int client) {
		// The id returned by NewClient replaces the static m_client, and this listener receives
		// all API callbacks for it.
		m_client = API.NewClient(client, new ImplClientManipulateListener());
	}

	public void delete_client(int deviceID, int client) {

		API.DeleteClient(deviceID, client);
	}

	/**
	 * 文件上传
	 * 
	 * @param upload_file
	 * @param filePath
	 * @param offset
	 */

	public void UpLoad(File upload_file, String filePath, int offset) {
		try {
			// The local file's MD5 is sent as the checksum; if computing it throws, no open
			// message is posted.
			info = new OPEN_FILE_INFO(m_client, offset, filePath, MODEL_WRITE,
					FileUtils.instance().getFileMD5String(
							upload_file));

			m_message_handler.obtainMessage(MSG_CLIENT_OPEN_FILE, info)
					.sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 文件下载
	 * 
	 * @param down_file
	 * @param filePath
	 * @param offset
	 */
	public void DownLoad(File down_file, String filePath, int offset) {
		File file = new File(filePath);
		// 文件存在下载成功
		if (file.exists()) {
			// When the path already exists, listeners get 100 of 100 with a null client, and the
			// open request below is still built.
			for (Client_Listener listener : m_listener_list) {
				listener.on_client_download_file_status(null, 100, 100);
			}
		}
		info = new OPEN_FILE_INFO(m_client, offset, filePath, MODEL_READ, "");
		m_message_handler.obtainMessage(MSG_CLIENT_OPEN_FILE, info);
	}

	/**
	 * Always returns 0; the request is only queued, and results arrive later as a METADATA_RESULT
	 * on the same message code.
	 */
	public int MetaData(String name) {
		m_message_handler
				.sendMessage(m_message_handler.obtainMessage(
						MSG_CLIENT_METADATA, name));
		return 0;
	}

	public int MkDir(String name) {
		m_message_handler.sendMessage(m_message_handler.obtainMessage(
				MSG_CLIENT_CREATE_FOLDER, name));
		return 0;
	}

	public int Del(String name) {
		m_message_handler.sendMessage(m_message_handler.obtainMessage(
				MSG_CLIENT_FILEOPS_DELETE, name));
		return 0;
	}

	/**
	 * 移动文件
	 * 
	 * @param old_path
	 * @param new_path
	 * @return
	 */
	public int MoveFile(String old_path, String new_path) {
		m_message_handler.sendMessage(m_message_handler.obtainMessage(
				MSG_CLIENT_FILEOPS_MOVE, new FILEOPS_INFO(old_path, new_path)));
		return 0;
	}

	public int CopyFile(String old_path, String new_path) {
		m_message_handler.sendMessage(m_message_handler.obtainMessage(
				MSG_CLIENT_FILEOPS_COPY, new FILEOPS_INFO(old_path, new_path)));
		return 0;
	}

	/**
	 * Notifies every listener with the API client id of the failed operation.
	 */
	private void excuteFaild(int client) {
		for (Client_Listener listener : m_listener_list) {
			listener.on_client_faild(client);
		}
	}

	public void add_listener(Client_Listener listener) {
		// The contains check stops one listener from being registered, and so notified, twice.
		if (!m_listener_list.contains(listener)) {
			m_listener_list.add(listener);
		}
	}

	public void remove_listener(Client_Listener listener) {
		m_listener_list.remove(listener);
	}

	/**
	 * Parameters of one open request; a mode of "r" selects the download path and any other mode
	 * selects the upload path.
	 */
	private class OPEN_FILE_INFO {
		public int client;
		public int offset;
		public String path;
		public String mode;
		public String checksum;

		public OPEN_FILE_INFO(int client, int offset, String path, String mode,
				String checksum) {
			this.client = client;
			this.offset = offset;
			this.path = path;
			this.mode = mode;
			this.checksum = checksum;
		}

	}

	private class READ_FILE_RESULT {
		public int result;
		public int content_len;
		public int client;

		public READ_FILE_RESULT(int result, int content_len, int client) {
			this.result = result;
			this.content_len = content_len;
			this.client = client;
		}
	}

	private class WRITE_FILE_RESULT {
		public int result;

		public int written_len;
	}

	private class OPEN_FILE_RESULT {
		public int result;

		public int fd;
		public String checksum;

		public OPEN_FILE_RESULT(int result, int fd, String checksum) {
			this.result = result;
			this.fd = fd;
			this.checksum = checksum;
		}
	}

	private class DownFileInfo {
		private long writeLength;
	}

	private class FILEOPS_INFO {
		String fromPath;
		String toPath;

		public FILEOPS_INFO(String fromPath, String toPath) {
			this.fromPath = fromPath;
			this.toPath = toPath;
		}
	}

	private class GET_PARAM_RESULT {
		public int result;
		public int content_len;
		public String content;
	}

	private class METADATA_RESULT {
		public int result;
		public int content_len;
		public String content;
	}

	private class CLIENT_STATUS_CHANGED_INFO {
		public int client;
		public int status;
		public String name;
		public String content;
	}

	/**
	 * Each callback from API builds a small value object and posts it to m_message_handler, so
	 * listener work happens on the handler's thread.
	 */
	public class ImplClientManipulateListener implements ClientListener {

		@Override
		public void OnClientMetadata(int client, int result, int content_len,
				String content) {
			// Only result and content are copied; content_len is left at 0.
			METADATA_RESULT info = new METADATA_RESULT();
			info.result = result;
			info.content = content;
			m_message_handler.obtainMessage(MSG_CLIENT_METADATA, info)
					.sendToTarget();
		}

		@Override
		public void OnClientOpenFile(int client, int result, int fd,
				String checksum) {
			// Stored in a static field so the handler's read case can reuse the fd.
			file_open_result = new OPEN_FILE_RESULT(result, fd, checksum);
			// With no pending request, neither branch does anything; a non-null request whose mode
			// is not "r" goes to the upload branch.
			if (info!=null&&info.mode.equals(MODEL_READ)) {
				API.ReadFile(client, file_open_result.fd, info.offset,
						READ_LENGTH);
			} else {
				if (info!=null) {
					File file = new File(info.path);
					// A missing local file reports failure through excuteFaild instead of writing.
					if (file.exists()) {
						try {
							uploadOutput = new RandomAccessFile(file, "r");
							int read_len;
							try {
                            // Seeks to the resume offset; for example, offset 8192 sends local
                            // bytes 8192 to 12287, one 4096-byte chunk.
                            uploadOutput.seek(info.offset);
                            read_len = uploadOutput.read(uploadbits);
							} finally {
								// The file is closed even if the read fails; the exception then
								// reaches the outer catch, which calls excuteFaild.
								uploadOutput.close();
							}
							API.WriteFile(client, fd, info.offset,
									Arrays.copyOf(uploadbits, Math.max(read_len, 0)));
						} catch (Exception e) {
							e.printStackTrace();
							excuteFaild(client);
						}
					} else {
						excuteFaild(client);
					}
				}
			}

		}

		@Override
		public void OnClientReadFile(int client, int result, int len, byte[] buffer) {
				// The buffer's bytes are not stored in the posted result.
				READ_FILE_RESULT info = new READ_FILE_RESULT(result, len,client);
				if (result == 0) {
                    m_message_handler.obtainMessage(MSG_CLIENT_READ_FILE, info)
							.sendToTarget();
				} else {
					// Failures are reported directly on the callback thread rather than through
					// the handler.
					excuteFaild(client);
				}
			}

		@Override
		public void OnClientWriteFile(int client, int result, int wrote_size) {
			// Only the client id is copied; result and wrote_size are not passed on.
			CLIENT_STATUS_CHANGED_INFO info = new CLIENT_STATUS_CHANGED_INFO();
			info.client = client;
			m_message_handler.obtainMessage(MSG_CLIENT_WRITE_FILE, info)
					.sendToTarget();
		}

		@Override
		public void OnClientCloseFile(int client, int result) {
			CLIENT_STATUS_CHANGED_INFO info = new CLIENT_STATUS_CHANGED_INFO();
			info.client = client;
			m_message_handler.obtainMessage(MSG_CLIENT_CLOSE_FILE, info)
					.sendToTarget();
		}

		@Override
		public void OnClientFilesGet(int client, int error, long file_len,
				int fd, String path, String checksum) {
		}

		@Override
		public void OnClientFilesPut(int client, String name, String content) {
		}

		@Override
		public void OnClientFilesGetData(int client, int result, int fd,
				byte[] data, int len) {
			return;
		}

		@Override
		public void OnClientCreateFolder(int client, int result) {
			CLIENT_STATUS_CHANGED_INFO info = new CLIENT_STATUS_CHANGED_INFO();
			info.client = client;
			m_message_handler.obtainMessage(MSG_CLIENT_CREATE_FOLDER, info)
					.sendToTarget();
		}

		@Override
		public void OnClientFileopsDelete(int client, int result,
				int files_sum, String path) {
			CLIENT_STATUS_CHANGED_INFO info = new CLIENT_STATUS_CHANGED_INFO();
			info.client = client;
			m_message_handler.obtainMessage(MSG_CLIENT_FILEOPS_DELETE, info)
					.sendToTarget();
		}

		@Override
		public void OnClientFileopsMove(int client, int result, int task_no,
				long current_size) {
			CLIENT_STATUS_CHANGED_INFO info = new CLIENT_STATUS_CHANGED_INFO();
			info.client = client;
			m_message_handler.obtainMessage(MSG_CLIENT_FILEOPS_MOVE, info)
					.sendToTarget();
		}

		@Override
		public void OnClientFileopsCopy(int client, int result, int task_no,
				long current_size) {
			CLIENT_STATUS_CHANGED_INFO info = new CLIENT_STATUS_CHANGED_INFO();
			info.client = client;
			m_message_handler.obtainMessage(MSG_CLIENT_FILEOPS_COPY, info)
					.sendToTarget();
		}

	}

	/**
	 * 监听数据返回情况
	 */
	public static interface Client_Listener {
		public void on_client_upload_file_status(Client client, String filePath,
				long currentFileprogress, int progress);

		public void on_client_download_file_status(Client client,
				long progress, long total_len);

		public void on_client_metadata_status(Client client, String info);

		public void on_client_mkdir_status(Client client,
				int create_folder_result);

		public void on_client_fileops_delete_status(Client client);

		public void on_client_fileops_move_status(Client client);

		public void on_client_fileops_copy_status(Client client);

		/**
		 * Receives the API client id that excuteFaild was called with.
		 */
		public void on_client_faild(int taskId);
	}
}
