/*
 * Shows an ad image in a borderless dialog after a payment succeeds. The constructor builds a
 * fixed 310×230 dp image area with a close button in the top-right corner. showAd then wires the
 * image click, makes sure the image file is in the cache directory, and calls show only once the
 * cached file decodes into a drawable. Within this class the dialog is therefore never shown
 * before its image is loaded.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.task.DownloadImageTask;

import java.io.File;

/**
 * 支付成功后出现的弹框
 */
public class PaySuccAdDialog extends Dialog {

	private Context context;
	private LinearLayout container;
	private ImageView adImageView;
	protected PayResources resHelper;

	public PaySuccAdDialog(Context context) {
		super(context);
		this.context = context;
		resHelper = PayResources.getInstance(context);
		initViews();
	}

	@SuppressLint("RtlHardcoded")
	private void initViews() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 去掉 dialog 边角
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// requestFeature must run before setContentView, or the platform throws, so the title bar
		// is removed here before any content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 去掉Dialog的标题栏

		FrameLayout frameLayout = new FrameLayout(context);
		container = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		// 关闭图片
		ImageView closeImage = new ImageView(context);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 25),
				DisplayUtil.dip2px(context, 25));
		// The close button is 25dp square and sits 12dp from the top and right edges. It is added
		// to the FrameLayout after the container, so it draws above the ad image.
		closeParams.rightMargin = closeParams.topMargin = DisplayUtil.dip2px(context, 12);
		closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
		closeImage.setLayoutParams(closeParams);
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaySuccAdDialog.this.dismiss();
			}
		});

		int adWidth = DisplayUtil.dip2px(context, 310);
		int adHeight = DisplayUtil.dip2px(context, 230);

		adImageView = new ImageView(context);
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(adWidth, adHeight);
		adParams.gravity = Gravity.CENTER_HORIZONTAL;
		adImageView.setLayoutParams(adParams);
		// FIT_XY stretches any downloaded image to exactly 310×230 dp, ignoring its aspect ratio.
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(adImageView, adParams);

		frameLayout.addView(container);
		frameLayout.addView(closeImage);

		resHelper.setStateBackground((View) closeImage, 1073741898,
				1073741901, 1073741898);

		setContentView(frameLayout);

	}
 
	public void showAd(final AdInfo adInfo) {
		// A tap opens the ad and closes the dialog only when the network is connected; offline
		// taps do nothing.
		adImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ConnectionTools.isNetworkConnected(context)) {
					adInfo.open(context);
					PaySuccAdDialog.this.dismiss();
				}
			}
		});
		// The cache file name is the hash of the image address, so the same ad image maps to the
		// same file on later payments.
		final String savePath = context.getCacheDir() + "/" + HashUtils.hash(adInfo.imageUrl);
		new DownloadImageTask(context).execute(adInfo.imageUrl, savePath);

		File file=new File(savePath);
		// A cached file is shown at once. Otherwise a separate download writes the image to
		// savePath, and it is shown in onPostExecute.
		if(file.exists()){
			showAdImage(savePath);
		}else{
			final HttpExecutor executor = HttpExecutor.create(context);
			AsyncTask<String, Integer, String> downloadImage = new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String imageUrl = DisplayUtil.getArg(0, params);
					String pathUrl = DisplayUtil.getArg(1, params);
					String resultMsg;
					// An empty address or path skips the download and returns a message instead.
					// The result string is not checked afterwards, because showAdImage does its
					// own check by decoding the file.
					if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(pathUrl)) {
						resultMsg = executor.downloadFile(imageUrl, pathUrl);
					} else {
						resultMsg = "Url or savePath is null";
					}
					return resultMsg;
				}

				@Override
				protected void onPostExecute(String resultMsg) {
					// 把下载好的图给显示出来
					showAdImage(savePath);
				}
			};

			downloadImage.execute(adInfo.imageUrl,savePath);
		}
	}

	/**
	 * The dialog appears only if the file decodes to a drawable and the context is an Activity
	 * that is not finishing; otherwise nothing is shown and no error is reported.
	 */
	private void showAdImage(final String savePath) {
		DebugLog.print("img path:" + savePath);
		Drawable drawable = BitmapDrawable.createFromPath(savePath);
		if (drawable != null) {
			adImageView.setImageDrawable(drawable);
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					DebugLog.log("jw", "show ad dialog...");
					show();
				}
			}
		}
	}
}
