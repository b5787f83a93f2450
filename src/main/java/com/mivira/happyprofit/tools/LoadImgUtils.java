/*
 * Loads a web image into an ImageView asynchronously through the shared OkHttp client. It tags the
 * view with the URL before the call, decodes the body on the client thread, and posts the bitmap
 * to the main thread. It sets the bitmap only if the tag still matches, so a reused view shows
 * only its latest request.
 */
package com.mivira.happyprofit.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/** 加载网络图片到 ImageView (经 NetworkHelper 的客户端，遵循 happyprofit.server 设置) */
public class LoadImgUtils {
	/**
	 * Bound to the main looper so setImageBitmap always runs on the UI thread, wherever the
	 * callback comes from.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void loadImage(String url, final ImageView imageView, Context context) {
		// A later call on the same view overwrites this tag, which makes any earlier response be
		// ignored.
		imageView.setTag(url);
		final String tag = url;
		// resolve applies the happyprofit.server override, so images follow the same host redirect
		// as API calls.
		Request request = new Request.Builder().url(NetworkHelper.resolve(url)).build();
		NetworkHelper.getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
				response.body().close();
				// An undecodable body leaves the view unchanged.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 行被复用时只显示最后请求的图片
						if (tag.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
