/*
 * Abstract type joining Universal Image Loader's loading-state and progress listener interfaces,
 * so one object can take both callback sets.
 */
package com.tornerio.common;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public abstract class ImageProgressListener implements ImageLoadingListener,ImageLoadingProgressListener{

}
