/*
 * Supplies an image gallery's views, one per path, using an animated GIF view or a zoomable image
 * view chosen by extension. Paths are read as local files unless mImageType is 2. In that case
 * GIFs are downloaded through SmbFileUtils, and other images are fetched over HTTP from the
 * address in FileUtil.ip and FileUtil.port. Each view is built once and cached in images by path,
 * and convertView is never used. Download callbacks find the view in that map by path and report
 * progress to the given ImageProgressListener.
 */
package com.tornerio.adapter;

import android.content.Context;
import android.graphics.Movie;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.tornerio.common.ImageProgressListener;
import com.tornerio.samba.utils.FileUtil;
import com.tornerio.ui.R;
import com.tornerio.utils.LoadImgUtils;
import com.tornerio.utils.SmbFileUtils;
import com.tornerio.view.DragImageView;
import com.tornerio.view.GifMovieView;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

	private ArrayList<DragImageView> imageViews = new ArrayList<DragImageView>();
	private List<String> mItems;
	private Context context;
	/**
	 * Maps each path to the view built for it; because it is keyed by path, repeated equal paths
	 * share one view.
	 */
	private Map<String, View> images = new HashMap<String, View>();
	private ImageProgressListener progressListener;

	private String mMac;
	private SmbFileUtils mSmbFileUtils;
	private Handler mHandler;
	private int mImageType;

	public GalleryAdapter(Context context, List<String> items,
			ImageProgressListener progressListener,String mac,Handler handler,int imageType) {
		this.context = context;
		mItems = items;
		this.progressListener = progressListener;
		mMac = mac;
		mHandler = handler;
		mImageType = imageType;
		mSmbFileUtils = SmbFileUtils.instance();
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		String item = mItems.get(position);
		// A cached view is returned as it is, keeping any image already loaded into it.
		if (images.containsKey(item)) {
			view = images.get(item);
		} else {
			// 如果是GIF图片，就创建一个自定义的GifMovieView来显示
			if (item != null) {
				// Any name ending in "gif" in any letter case, such as "A.GIF", takes the GIF
				// branch.
				if (item.toLowerCase().endsWith("gif")) {
					view = View.inflate(context, R.layout.gif_view_item, null);
					if (mImageType == 2) {
						// The movie is set later by downSmbFileListener, which finds this view in
						// images by the same path, put just below.
						mSmbFileUtils.downSmbFile(context, mMac,item,downSmbFileListener, mHandler);
					} else {
						InputStream inputStream;
						try {
							inputStream = new FileInputStream(new File(item));
							GifMovieView imageView = (GifMovieView) view
									.findViewById(R.id.power_img_view);
							// Local GIFs are decoded at once; a missing file leaves the view with
							// no movie.
							imageView.setMovie(Movie.decodeStream(inputStream));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}else{
					view = new DragImageView(context);
					view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					if(mImageType == 2){
						LoadImgUtils.loadImageByBitmapProgress(getFile2HttpUrl(item), (ImageView)view, context, progressListener);
					} else {
						LoadImgUtils.loadImageByBitmapProgress("file://" + item, (ImageView)view, context, progressListener);
					}
				}
				images.put(item, view);
				LogUtils.i("--put-smbpath="+item+"  image="+view);
			}
		}
		return view;
	}

	
	private String getFile2HttpUrl(String smbFilePath) {
		String ipVal = FileUtil.ip;
		
		int portVal = FileUtil.port;
		
		String smbPath = smbFilePath;
		
		String httpReq = "http://"+ipVal+":"+portVal+"/smb=";
		
		// Drops the first six characters of the path and URL-encodes the rest, so "/" becomes
		// "%2F" and a space "+": a remainder "a b/c.jpg" ends the URL with "smb=a+b%2Fc.jpg".
		smbPath = smbPath.substring(6);
		
		// Stays empty if encoding throws.
		String url = "";
		try {
			url = httpReq + URLEncoder.encode(smbPath,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url;
	}

	/**
	 * Each callback gets the path passed to downSmbFile and uses it as the key to find the cached
	 * GIF view.
	 */
	SmbFileUtils.DownSmbFileListener downSmbFileListener = new SmbFileUtils.DownSmbFileListener() {

		@Override
		public void onSuccess(String s, File file) {
			LogUtils.i("onSuccess");
			GifMovieView imageView = (GifMovieView) images.get(s).findViewById(
					R.id.power_img_view);
			try {
				imageView.setMovie(Movie.decodeStream(new FileInputStream(file)));
			} catch (FileNotFoundException e) {
				progressListener.onLoadingFailed(s, imageView, null);
			}
			progressListener.onLoadingComplete(s, images.get(s), null);
		}
		@Override
		public void onStart(String s) {
			LogUtils.i("onStart");
			progressListener.onLoadingStarted(s, images.get(s));
		}

		@Override
		public void onLoading(String s, long allLength, long writeLength) {
			LogUtils.i("onLoading");
			// Byte counts are cast to int for the progress listener.
			progressListener.onProgressUpdate(s, images.get(s), (int)writeLength, (int)allLength);
		}

		@Override
		public void onFaild(String s, Exception e) {
			LogUtils.i("onFaild");
			progressListener.onLoadingFailed(s, images.get(s), null);
		}

	};
}
