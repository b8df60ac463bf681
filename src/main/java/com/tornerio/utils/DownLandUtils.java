/*
 * Downloads one URL to a file path with the xUtils HttpUtils client as soon as an object is
 * constructed. It reports progress, success and failure as Messages on the given Handler, each
 * with the caller's what code and a FileDownType as obj. stopDown cancels the transfer and deletes
 * whatever has been written.
 */
package com.tornerio.utils;

import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 用于下载的请求
 */
public class DownLandUtils {

	private HttpHandler httpHandler;
	private Handler handler;// 消息的hanlder
	private int what;
	private HttpUtils httpUtils;
	private String downUrl;// 下载的url地址
	private String savePath;// 保存的地址

	public DownLandUtils(String downUrl, String savePath,
			Handler handler, int what) {
		this.downUrl = downUrl;
		this.handler = handler;
		this.what = what;
		this.savePath = savePath;
		// requestCallBack is a field initializer, so it is already assigned when the constructor
		// body starts the download here.
		downFile();
	}

	private void downFile() {
		httpUtils = new HttpUtils();
		// 参数1：url 参数2：设置的保存地址 参数3：是否支持断点 参数4：是否自动重命名 参数5：请求的回调
		httpHandler = httpUtils.download(downUrl, savePath, false, false,
				requestCallBack);
	}

	/**
	 * 停止当前的下载读写数据
	 */
	public void stopDown() {
		// The file is deleted after the cancel so that a partly written file does not remain at
		// savePath.
		httpHandler.cancel();
		File f = new File(savePath);
		if (f.exists()) {// 如果文件存在的话，就删除掉
			f.delete();
		}
	}

	RequestCallBack<File> requestCallBack = new RequestCallBack<File>() {

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			handler.sendMessage(handler.obtainMessage(what,
					FileDownType.DownSuccess));
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.sendMessage(handler.obtainMessage(what,
					FileDownType.DownFaild));
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// Progress messages carry the total byte count in arg1 and the bytes received in arg2,
			// both narrowed to int.
			handler.sendMessage(handler.obtainMessage(what, (int) total,
					(int) current, FileDownType.DownIng));

		}
	};

	public static enum FileDownType {
		DownSuccess, DownIng, DownFaild
	}

}
