/*
 * Shows a swipeable gallery of images and lets the user share or download the one on screen. The
 * intent supplies a path list, a start position and a type. Local paths are shown as given, while
 * device paths are rewritten to smb URLs on the device's IP. The gallery's selection listener
 * keeps mImgPosition current, and the share and download buttons read it. For device images a
 * click shows a progress dialog and starts an SMB download; downSmbFile then moves the file into
 * SAVE_PATH or shares it, depending on mDownload. imageProgressListener drives the loading
 * indicator for the gallery images.
 */
package com.tornerio.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.adapter.GalleryAdapter;
import com.tornerio.common.BaseActivityImpl;
import com.tornerio.common.BaseFragement;
import com.tornerio.common.ImageProgressListener;
import com.tornerio.common.MyBaseInterface;
import com.tornerio.utils.DialogUtils;
import com.tornerio.utils.FileUtils;
import com.tornerio.utils.SmbFileUtils;
import com.tornerio.utils.Utils;
import com.tornerio.utils.WifiAdmin;
import com.tornerio.view.PicGallery;
import com.tornerio.view.TasksCompletedView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;

// 拖拽图片
public class DragImageActivity extends BaseActivityImpl implements
		MyBaseInterface {
	public static final String IMAGE_PATHS = "image_paths";
	public static final String IMAGE_TYPE = "image_type";
	public static final int IMAGE_TYPE_LOCAL = 1;
	public static final int IMAGE_TYPE_DEVICE = 2;
	public static final String IMG_POSITION = "img_position";
	/**
	 * Computed once when the class loads; the download handler creates this directory before each
	 * device download so the later rename has a target.
	 */
	private static final String SAVE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Syvatec/Pic";
	@ViewInject(R.id.pic_gallery)
	private PicGallery pic_gallery;
	@ViewInject(R.id.load_progress_tc)
	private TasksCompletedView load_progress_tc;
	@ViewInject(R.id.save_tv)
	private TextView save_tv;
	private BaseFragement.TopBase topBase;

	/**
	 * Kept index-aligned: entry i of mImageHttpPaths is entry i of mImagePaths, rewritten by
	 * path2SmbPath for device images.
	 */
	private ArrayList<String> mImagePaths;
	private ArrayList<String> mImageHttpPaths;
	/**
	 * Starts from the IMG_POSITION extra and then follows gallery selection; share and download
	 * both act on the entry at this index.
	 */
	private int mImgPosition;
	private int mImgType;
	private ProgressBar downland_pro;

	private String mMac;
	private WifiAdmin mAdmin;
	private SmbFileUtils mSmbFileUtils;
	private DialogUtils mDialogUtils;
	private GalleryAdapter mAdapter;
	/**
	 * Created with the activity, so runnables posted here (the download toasts) run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null until the first device download; the dialog's cancel button stops it only when set.
	 */
	private SmbFileUtils.DownSmbFileThread mDownSmbFileThread;
	/**
	 * True when the running download was asked for by Download (save_tv), false for Share.
	 */
	private boolean mDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drag_image_activity);
		ViewUtils.inject(this);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		topBase = new BaseFragement.TopBase(findViewById(R.id.top));
		topBase.setLeftTitle(R.drawable.back, null, clickListener);
		topBase.setRightTitle(R.drawable.none, Utils.getStr(R.string.share),
				clickListener);

		pic_gallery.setVerticalFadingEdgeEnabled(false);
		pic_gallery.setHorizontalFadingEdgeEnabled(false);
		pic_gallery.setDetector(new GestureDetector(this, pic_gallery.new MySimpleGesture()));
	}

	/**
	 * The IMAGE_PATHS extra must be present, since its size is read at once; the type defaults to
	 * local when absent.
	 */
	@Override
	public void initData() {
		mDialogUtils = DialogUtils.instance(DragImageActivity.this);
		mMac = (String) Utils.shareGet("connect_bssid", "");
		mAdmin = new WifiAdmin(DragImageActivity.this);
		mSmbFileUtils = SmbFileUtils.instance();
		mImagePaths = getIntent().getStringArrayListExtra(IMAGE_PATHS);
		mImageHttpPaths = new ArrayList<String>();
		mImgPosition = getIntent().getIntExtra(IMG_POSITION, 0);
		mImgType = getIntent().getIntExtra(IMAGE_TYPE, IMAGE_TYPE_LOCAL);
		// Concatenation runs left to right, so the int addition comes first: position 2 of 5
		// images shows "3/5".
		topBase.setCenterTitle(mImgPosition + 1 + "/" + mImagePaths.size(),
				null);
		for (int i = 0; i < mImagePaths.size(); i++) {
			if (mImgType == IMAGE_TYPE_DEVICE) {
				mImageHttpPaths.add(path2SmbPath(mImagePaths.get(i)));
			} else {
				mImageHttpPaths.add(mImagePaths.get(i));
			}
		}
		// Only device images turn save_tv into a Download button; for local images this code gives
		// it no listener.
		if (mImgType == IMAGE_TYPE_DEVICE) {
			save_tv.setText(Utils.getStr(R.string.download));
			save_tv.setOnClickListener(clickListener);
		}
		mAdapter = new GalleryAdapter(DragImageActivity.this, mImageHttpPaths,
				imageProgressListener, mMac, mHandler, mImgType);
		pic_gallery.setAdapter(mAdapter);
		pic_gallery.setSelection(mImgPosition);
	}

	@Override
	public void initEvent() {
		pic_gallery.setOnItemSelectedListener(itemSelectedListener);
	}

	/**
	 * Cancelling closes the progress dialog and asks the running download to stop.
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_cancle_btn:
				mDialogUtils.dismiss();
				if (mDownSmbFileThread != null) {
					mDownSmbFileThread.stopDown();
				}
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_left:// 左
				DragImageActivity.this.finish();
				break;
			// save_tv falls through to the share case; the two differ only in mDownload, which
			// chooses what onSuccess does with the file.
			case R.id.save_tv:// 下载
			case R.id.top_right:// 右
				if (mImgType == IMAGE_TYPE_LOCAL) {
					File shareFile = new File(mImagePaths.get(mImgPosition));
					System.out.println("======share localfile="
							+ shareFile.getAbsolutePath());
					FileUtils.instance().shareFile(shareFile,
							DragImageActivity.this);
				} else {
					mDownload = v.getId() == R.id.save_tv;
					String path = mImagePaths.get(mImgPosition);
					// Only a path whose first slash lies past index 0 is cut to its last segment:
					// "pics/a.jpg" becomes "a.jpg", while a path beginning with "/" keeps its full
					// text as the dialog title.
					if (path.indexOf("/") > 0) {
						path = path.substring(path.lastIndexOf("/") + 1,
								path.length());
					}
					createShareDiaolog(path);
					new File(SAVE_PATH).mkdirs();
					// createShareDiaolog has already set downland_pro, which onLoading updates.
					mDownSmbFileThread = mSmbFileUtils.downSmbFile(DragImageActivity.this,
							mMac,
							path2SmbPath(mImagePaths.get(mImgPosition)),
							downSmbFile);
				}
				break;
			}
		}
	};
	/**
	 * Every outcome dismisses the progress dialog; toasts go through mHandler so they run on the
	 * main thread.
	 */
	SmbFileUtils.DownSmbFileListener downSmbFile = new SmbFileUtils.DownSmbFileListener() {

		@Override
		public void onSuccess(String strFileUrl, File file) {
			mDialogUtils.dismiss();
			if (mDownload) {
				// The download lands in the app's cache; Download moves it into SAVE_PATH under the
				// picture's own name (the cache fetches it again when next asked for).
				final boolean saved = file.renameTo(new File(SAVE_PATH,
						strFileUrl.substring(strFileUrl.lastIndexOf("/") + 1)));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Utils.Toast(Utils.getStr(saved ? R.string.pic_saved : R.string.downland_faild));
					}
				});
			} else {
				FileUtils.instance().shareFile(file, DragImageActivity.this);
			}
		}

		@Override
		public void onStart(String strFileUrl) {
		}

		@Override
		public void onLoading(String strFileUrl, long count, long current) {
			// The check skips progress when the total size is unknown or zero, so no division by
			// zero occurs; for example, 512 of 2048 bytes gives 25.
			if (count > 0) {
				downland_pro.setProgress((int) (current * 100 / count));
			}
		}

		// The toast wording follows mDownload, which the click handler set before starting this
		// download.
		@Override
		public void onFaild(String strFileUrl, Exception ex) {
			mDialogUtils.dismiss();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Utils.Toast(Utils.getStr(mDownload ? R.string.downland_faild : R.string.share_error));
				}
			});
		}
	};

	/**
	 * Keeps mImgPosition and the "n/total" title in step with the swiped image.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			mImgPosition = position;
			topBase.setCenterTitle((position + 1) + "/" + mImagePaths.size(), null);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			load_progress_tc.setVisibility(View.GONE);
		}
	};

	ImageProgressListener imageProgressListener = new ImageProgressListener() {
		@Override
		public void onProgressUpdate(String strUrl, View view, int current, int total) {
			load_progress_tc.setVisibility(View.VISIBLE);
			// This is integer math, so total must be non-zero and current*100 must fit in an int;
			// for example, 300 of 1200 gives 25.
			load_progress_tc.setProgress(current * 100 / total);
		}

		@Override
		public void onLoadingStarted(String strUrl, View view) {
			load_progress_tc.setVisibility(View.VISIBLE);
			load_progress_tc.setProgress(0);
		}

		@Override
		public void onLoadingFailed(String strUrl, View view,
				FailReason failReason) {
			load_progress_tc.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String strUrl, View view, Bitmap bitmap) {
			load_progress_tc.setVisibility(View.GONE);
			if (null != bitmap) {
				// The view is assumed to be an ImageView; a null bitmap leaves it unchanged.
				ImageView img = (ImageView) view;
				img.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onLoadingCancelled(String strUrl, View view) {
			load_progress_tc.setVisibility(View.GONE);
		}
	};

	/**
	 * Builds the progress dialog for a device download and stores its bar in downland_pro for
	 * onLoading to update.
	 */
	private void createShareDiaolog(String shareImgTitle) {
		View mBaseView = View.inflate(DragImageActivity.this,
				R.layout.share_device_file_dialog, null);
		TextView share_name_tv = (TextView) mBaseView
				.findViewById(R.id.share_name_tv);
		share_name_tv.setText(shareImgTitle);
		downland_pro = (ProgressBar) mBaseView
				.findViewById(R.id.downland_pro);
		Button share_cancle_btn = (Button) mBaseView
				.findViewById(R.id.share_cancle_btn);
		share_cancle_btn.setOnClickListener(dialogClickListener);
		mDialogUtils.showMyDialog(mBaseView, false, false);
	}

	private String path2SmbPath(String filePath) {
		filePath = filePath.replaceFirst("^/mnt", "");
		return "smb://" + mAdmin.getDeviceIP() + filePath;
	}
}
