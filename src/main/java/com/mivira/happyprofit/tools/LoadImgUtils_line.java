/*
 * Sets a trend-chart view to keep the image's aspect ratio at full width, then delegates loading
 * to LoadImgUtils.
 */
package com.mivira.happyprofit.tools;

import android.content.Context;
import android.widget.ImageView;

/** 观点的走势图: 按图片比例铺满宽度显示 */
public class LoadImgUtils_line {

	public static void loadImage(String url, ImageView imageView, Context context) {
		// Both settings must be applied before the bitmap arrives for the view to resize to its
		// ratio.
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LoadImgUtils.loadImage(url, imageView, context);
	}
}
