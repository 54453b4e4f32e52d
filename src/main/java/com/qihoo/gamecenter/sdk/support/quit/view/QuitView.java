/*
 * Builds, in code, the confirm-quit dialog shown inside an activity. The dialog is a fixed-size
 * panel with a close icon, a top area holding either a confirm message or a promotional image, and
 * a row with a quit button and a back-to-game button. The constructor fills a shared stat map and
 * clears the ad-success flag when no quit image is cached. It then lays everything out, reading
 * PageUrlProvider to decide which content to show and how the back button behaves. Every click
 * handler here calls finishQuit and then finishes the activity; finishQuit reports a stat event,
 * hands a small JSON result to the hosting activity's ActivityCallback and releases the
 * system-message manager.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinHelper;
import com.qihoo.gamecenter.sdk.support.config.PageUrlProvider;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.state.QuitState;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.suspend.common.FloatLogger;
import com.qihoo.gamecenter.sdk.suspend.core.AppCheckManager;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement ActivityCallback, because finishQuit casts the context it is
 * given, and every handler here passes the activity.
 */
public class QuitView extends LinearLayout {
    private Activity activity;
    private Button backButton;
    private DrawableLoader skinHelper;
    private TextView exitText;
    private ImageView adImage;
    /**
     * Stat parameters shared by every event this view reports. Keys added later, such as from,
     * btnText or imgUrl, stay in the map and are sent with all subsequent events.
     */
    private HashMap statParams = new HashMap();
    public static boolean quitViewEnabled = true;

	/**
	 * Only reached through the public constructor, which then sets activity before anything reads
	 * it.
	 */
	private QuitView(Context context) {
		super(context);
	}
	
	public QuitView(Activity activity, Intent intent) {
		this(activity);
		this.activity = activity;
		
		skinHelper = DrawableLoader.getInstance(activity);

		// Filled before buildLayout so that even the first show event carries the activity id,
		// page URL and content type.
		statParams.put("activityId", PrefUtil.getString(this.activity, "quit_show_activity_id"));
		statParams.put("url", PageUrlProvider.getPageUrl());
		statParams.put("type", PageUrlProvider.getQuitContentType());
		// Must run before buildLayout, because it can clear the ad-success flag that buildLayout
		// reads to choose between the plain message and the image.
		checkQuitImageExists(activity);
		buildLayout();
	}
	
	/**
	 * Without a cached quit image there is nothing to display, so the global ad-success flag is
	 * cleared and the dialog falls back to the text message and the default show event.
	 */
	private void checkQuitImageExists(Context context) {
		boolean isQuitViewImgExit = SupportUtils.hasQuitImage(context);
		SupportLog.info("QuitView", "退弹图片是否存在。isQuitViewImgExit = " + isQuitViewImgExit);
		if (!isQuitViewImgExit) {
			PageUrlProvider.setGetAdsSuccess(false);
		}
	}
	
	/**
	 * Builds the view tree from the outside in, then picks the content from isGetAdsSuccess and
	 * getQuitContentType. adImage and exitText share the top area, and the selection leaves only
	 * one of them visible.
	 */
	private void buildLayout() {
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		// The dialog body is fixed at 307 by 187 dp and is centred by this view's gravity,
		// whatever the screen size.
		FrameLayout outFrameLayout = new FrameLayout(activity);
		LayoutParams outPanelParams = new LayoutParams(
				DisplayUtil.dpToPx(activity, 307f), DisplayUtil.dpToPx(activity, 187f));
		outPanelParams.setMargins(0, 0, 0, 0);
		outFrameLayout.setPadding(0, 0, 0, 0);
		outFrameLayout.setLayoutParams(outPanelParams);
		this.addView(outFrameLayout);
		
		FrameLayout panel = new FrameLayout(activity);
		panel.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// skin resource ids of the panel background, close icon and button backgrounds
		skinHelper.setBackgroundResource(panel, -1073741821);
		
		FrameLayout imgFrameLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams imgFrameLayoutParams = new FrameLayout.LayoutParams(
				DisplayUtil.dpToPx(activity, 25f),
				DisplayUtil.dpToPx(activity, 25f), Gravity.TOP | Gravity.END);
		imgFrameLayout.setLayoutParams(imgFrameLayoutParams);
		
		// Added after the panel so the 25 dp close icon is drawn on top of the panel's top-end
		// corner.
		outFrameLayout.addView(panel);
		outFrameLayout.addView(imgFrameLayout);

		ImageView closeImg = new ImageView(activity);
		closeImg.setScaleType(ScaleType.FIT_CENTER);
		LayoutParams closeImgParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		closeImg.setLayoutParams(closeImgParams);
		closeImg.setImageDrawable(skinHelper.getDrawable(1073741856));
		closeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishQuit(activity, 0, "返回键/X关闭");
				activity.finish();
			}
		});
		imgFrameLayout.addView(closeImg);
		
		LinearLayout outerPanel = new LinearLayout(activity);
		outerPanel.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		outerPanel.setOrientation(LinearLayout.VERTICAL);
		panel.addView(outerPanel);

		LinearLayout topLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		topLayout.setLayoutParams(topLayoutParams);
		topLayout.setGravity(Gravity.CENTER);

		LinearLayout bottomLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 3.0f);
		bottomLayout.setLayoutParams(bottomLayoutParams);

		// Both children are FILL_PARENT with weights 1 and 3, so LinearLayout splits the negative
		// surplus by weight. For the 187 dp panel the top gets 187 - 187/4, about 140 dp, and the
		// bottom about 47 dp, which holds the 40 dp button row.
		outerPanel.addView(topLayout);
		outerPanel.addView(bottomLayout);

		adImage = new ImageView(activity);
		adImage.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		adImage.setScaleType(ScaleType.FIT_XY);
		// With an empty page URL the forum launcher opens and finishes the quit through its
		// callback. Otherwise the URL opens in the container and the quit finishes 1000 ms later.
		// Both paths call finishQuit with which 0, so an ad click also reports a cancel event.
		adImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatReporter.onEventWithParams(activity, "360sdk_quit_allad_click", statParams);
				reportAdClick();
				if(TextUtils.isEmpty(PageUrlProvider.getPageUrl())){
					BbsLauncher.launch(activity, new Runnable() {
						@Override
						public void run() {
							finishQuit(activity, 0, "");
							activity.finish();
						}
					});
				}else{
					openUrl(PageUrlProvider.getPageUrl());
					adImage.postDelayed(new Runnable() {
						@Override
						public void run() {
							finishQuit(activity, 0, "");
							activity.finish();
						}
					}, 1000);
				}
			}
		});
		
		// Hidden until the content selection below shows it; the text message is the default.
		adImage.setVisibility(View.GONE);
		exitText = new TextView(activity);
		exitText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		exitText.setTextColor(0xFF333333);
		exitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.scaleTextSize(activity, 14.7f));
		exitText.setGravity(Gravity.CENTER);
		exitText.setText(StringResources.getString(StringResources.StringKey.confirm_exit_game));
		
		
		topLayout.addView(adImage);
		topLayout.addView(exitText);

		LinearLayout buttonLayout = new LinearLayout(activity);
		LayoutParams buttonLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtil.dpToPx(activity, 40f));
		buttonLayout.setLayoutParams(buttonLayoutParams);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		bottomLayout.addView(buttonLayout);

		LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		okBtnParams.weight = 1.0f;
		Button okButton = new Button(activity);
		okButton.setLayoutParams(okBtnParams);
		okButton.setGravity(Gravity.CENTER);
		okButton.setPadding(0, 0, 0, 0);
		okButton.setTextColor(0xFF333333);
		okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.scaleTextSize(activity, 14.7f));
		okButton.setText(StringResources.getString(StringResources.StringKey.quit_btn));
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				statParams.put("from", "clickLBtn");
				StatReporter.onEventWithParams(activity, "360sdk_quit_button_quit_click", statParams);
				// Both are disabled so the back button and the ad image cannot start a second exit
				// path while this one finishes.
				backButton.setEnabled(false);
				adImage.setEnabled(false);
				// onQuitConfirmed runs only while the ad flag is still set. The flag is then
				// cleared, so it stays false afterwards unless other code sets it again.
				if (PageUrlProvider.isGetAdsSuccess()) {
					PageUrlProvider.onQuitConfirmed(activity);
				}
				PageUrlProvider.setGetAdsSuccess(false);
				AppCheckManager.getInstance().destroy();
				// which 2 marks a confirmed quit, so finishQuit also disables QuitState and
				// reports the exit.
				finishQuit(activity, 2, "退出游戏");
				activity.finish();
			}
		});
		skinHelper.setStateBackgroundResources(okButton, -1073741815, -1073741814, -1073741815);
		buttonLayout.addView(okButton);

		LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		cancelBtnParams.weight = 1.0f;
		backButton = new Button(activity);
		backButton.setGravity(Gravity.CENTER);
		backButton.setLayoutParams(cancelBtnParams);
		backButton.setPadding(0, 0, 0, 0);
		backButton.setTextColor(0xFFFF6C00);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtil.scaleTextSize(activity, 14.7f));
		backButton.setText(StringResources.getString(StringResources.StringKey.back_to_game));
		// Default back-to-game handler; the activity, bbs and wukong branches below replace it.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishQuit(activity, 0, "");
				activity.finish();
			}
		});
		skinHelper.setStateBackgroundResources(backButton, -1073741813, -1073741812, -1073741813);
		buttonLayout.addView(backButton);
		
		SupportLog.info("QuitView", "SupportConfig.getQuitContentType():" + PageUrlProvider.getQuitContentType() +
				"  ---SupportConfig.isGetAdsSuccess :" + PageUrlProvider.isGetAdsSuccess());
		// Every path that does not return falls through to the default show event after the try
		// block. That includes activity, bbs and wukong when createFromPath cannot decode the
		// image at getImagePath and gives null, and any case where an exception is caught.
		try{
			if (!PageUrlProvider.isGetAdsSuccess()) {
				statParams.put("btnText", "返回游戏");
				adImage.setVisibility(View.GONE);
				exitText.setVisibility(View.VISIBLE);
			} else {
				// A non-empty configured label replaces the back button text and is reported as
				// btnText; otherwise this branch leaves btnText unset.
				if ( !TextUtils.isEmpty(PageUrlProvider.getBtnText()) ) {
					backButton.setText(PageUrlProvider.getBtnText());
					statParams.put("btnText",  PageUrlProvider.getBtnText());
				}
				statParams.put("imgUrl",  PageUrlProvider.getImgUrl());
				statParams.put("imgJumpUrl", PageUrlProvider.getImgJumpUrl());
				statParams.put("btnJumpUrl", PageUrlProvider.getBtnJumpUrl());
				StatReporter.onEventWithParams(activity,"360sdk_quit_report_btn_show", statParams);
				// Example: type activity with a readable image path shows the image and rebinds
				// the back button to open getBtnJumpUrl. It then reports the activity show event
				// and returns before the default show event. With an unreadable path the image
				// view is still made visible but gets no drawable.
				if("activity".equals(PageUrlProvider.getQuitContentType())){
					Drawable bitmapDrawable = BitmapDrawable.createFromPath(PageUrlProvider.getImagePath());
					exitText.setVisibility(View.GONE);
					adImage.setVisibility(View.VISIBLE);
					backButton.setOnClickListener(new OnClickListener() {


						@Override
						public void onClick(View v) {
							QHStatDo.event("360sdk_quit_activity_click", null);
							statParams.put("from", "clickRBtn");
							StatReporter.onEventWithParams(activity,"360sdk_quit_activity_click", statParams);
							openUrl(PageUrlProvider.getBtnJumpUrl());
							backButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									finishQuit(activity, 0, "");
									activity.finish();
								}
							}, 1000);
						}
					});
					if(bitmapDrawable != null) {
						QHStatDo.event("360sdk_quit_activity_show", null);
						StatReporter.onEventWithParams(activity, "360sdk_quit_activity_show", statParams);
						adImage.setImageDrawable(bitmapDrawable);
						return;
					}
				}else if("bbs".equals(PageUrlProvider.getQuitContentType())){
					Drawable bitmapDrawable = BitmapDrawable.createFromPath(PageUrlProvider.getImagePath());
					exitText.setVisibility(View.GONE);
					adImage.setVisibility(View.VISIBLE);
					backButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							QHStatDo.event("360sdk_quit_bbs_click", null);
							statParams.put("from", "clickRBtn");
							StatReporter.onEventWithParams(activity,"360sdk_quit_bbs_click", statParams);
							openUrl(PageUrlProvider.getBtnJumpUrl());
							backButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									finishQuit(activity, 0, "");
									activity.finish();
								}
							}, 1000);
						}
					});
					if(bitmapDrawable != null) {
						QHStatDo.event("360sdk_quit_bbs_show", null);
						StatReporter.onEventWithParams(activity, "360sdk_quit_bbs_show", statParams);
						adImage.setImageDrawable(bitmapDrawable);
						return;
					}
				}else if("share".equals(PageUrlProvider.getQuitContentType()) ||
						"notice".equals(PageUrlProvider.getQuitContentType())){
					// share and notice leave the layout unchanged
				}else if("wukong".equals(PageUrlProvider.getQuitContentType())){
					// Unlike the activity and bbs branches, the rebound back button here opens no
					// URL; it only reports and then finishes after 1000 ms.
					StatReporter.onEventWithParams(activity,"360sdk_quit_report_5kong_btn_show", statParams);
					Drawable bitmapDrawable = BitmapDrawable.createFromPath(PageUrlProvider.getImagePath());
					exitText.setVisibility(View.GONE);
					adImage.setVisibility(View.VISIBLE);
					backButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							QHStatDo.event("360sdk_quit_wukong_click", null);
							statParams.put("from", "clickRBtn");
							StatReporter.onEventWithParams(activity,"360sdk_quit_report_5kong_btn_click", statParams);
							backButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									finishQuit(activity, 0, "");
									activity.finish();
								}
							}, 1000);
						}
					});
					if(bitmapDrawable != null) {
						QHStatDo.event("360sdk_quit_wukong_show", null);
						StatReporter.onEventWithParams(activity, "360sdk_quit_wukong_show", statParams);
						adImage.setImageDrawable(bitmapDrawable);
						return;
					}
				}else{
					// Any other content type keeps the plain message even though the ad flag is
					// set.
					adImage.setVisibility(View.GONE);
					exitText.setVisibility(View.VISIBLE);
				}
			}
		}catch(Throwable e){
			SupportLog.error("QuitView", "exception:" + e.toString());
		}
		 
		// Reached by the text fallback, by the share and notice types, by undecodable images and
		// by caught exceptions.
		QHStatDo.event("360sdk_quit_default_show", null);
		StatReporter.onEventWithParams(activity, "360sdk_quit_default_show", statParams);
	}
	
	/**
	 * Does nothing when activity is null. Special bulletin URLs go through BulletinHelper. Any
	 * other URL is packed as {"screen_orientation":2,"params":{"function_code":2049,"url":url}}
	 * into the params extra, tagged with page_from, and opened in the container activity.
	 */
	private void openUrl(String url) {
        FloatLogger.log("QuitView", "url:[" + url + "] ");
        if (null == activity) {
            FloatLogger.log("QuitView", "mContainer is null.");
            return;
        }

        // Special bulletin URLs (lamp, loan) open through their own helper and bypass the container activity.
        if (BulletinHelper.isSpecialUrl(url)) {
            BulletinHelper.openSpecialUrl(activity, url);
            return;
        }

        Intent intent = new Intent();
        JSONObject params = new JSONObject();
        try {
            params.put("screen_orientation", 2);

            JSONObject p = new JSONObject().put("function_code", 2049).put("url", url);
            params.put("params", p);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("params", params.toString());
        intent.putExtra("page_from", "webview_quit");

        // An explicit component in the app's own package, so the container activity has to be
        // declared in the host app's manifest for startActivity to resolve it.
        intent.setComponent(new ComponentName(activity.getPackageName(),
                "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
        activity.startActivity(intent);

    }
	
	/**
	 * Maps the content type to its click event. default reports under the bbs event name, wukong
	 * reports only through StatReporter, and any other type, null included, reports nothing.
	 */
	private void reportAdClick() {
		if("activity".equals(PageUrlProvider.getQuitContentType())){
			QHStatDo.event("360sdk_quit_activity_click", null);
			StatReporter.onEventWithParams(activity,"360sdk_quit_activity_click", statParams);
		}else if("bbs".equals(PageUrlProvider.getQuitContentType())){
			QHStatDo.event("360sdk_quit_bbs_click", null);
			StatReporter.onEventWithParams(activity,"360sdk_quit_bbs_click", statParams);
		}else if("notice".equals(PageUrlProvider.getQuitContentType())){
			QHStatDo.event("360sdk_quit_notice_click", null);
			StatReporter.onEventWithParams(activity,"360sdk_quit_notice_click", statParams);
		}else if("share".equals(PageUrlProvider.getQuitContentType())){
			QHStatDo.event("360sdk_quit_share_click", null);
			StatReporter.onEventWithParams(activity,"360sdk_quit_share_click", statParams);
		}else if("default".equals(PageUrlProvider.getQuitContentType())){
			QHStatDo.event("360sdk_quit_bbs_click", null);
			StatReporter.onEventWithParams(activity,"360sdk_quit_bbs_click", statParams);
		}else if("wukong".equals(PageUrlProvider.getQuitContentType())){

			StatReporter.onEventWithParams(activity,"360sdk_quit_report_5kong_img_click", statParams);
		}
	}

	/**
	 * Tags the shared stat map so events reported afterwards carry this origin under from, until a
	 * button handler overwrites it.
	 */
	public void markBackKeyExit() {
		statParams.put("from", "返回键");
	}

	/**
	 * which 0 is a cancel and 2 a confirmed quit. Any nonzero value disables QuitState and calls
	 * QHStatDo.OnExit, but only 0 and 2 report a click event. The result is built by
	 * concatenation, so which 0 with an empty label gives {"which": 0,"label": ""}.
	 */
	public void finishQuit(Context context, int which, String label) {
		String callbackJsonStr = "{\"which\": " + which + "," + "\"label\": \"" + label + "\"}";
		switch (which) {
			case 0:
				QHStatDo.event("360sdk_quit_cancel_click", null);
				StatReporter.onEventWithParams(activity,"360sdk_quit_cancel_click", statParams);
				break;
			case 2:
				QHStatDo.event("360sdk_quit_ok_click", null);
				StatReporter.onEventWithParams(activity,"360sdk_quit_ok_click", statParams);
				break;
			default:
				break;
		}

		if (which != 0) {
			QuitState.getInstance(context).setEnabled(false);
			QHStatDo.OnExit();
		}
		((ActivityCallback) context).execCallback(callbackJsonStr);
		SystemMessageManager.getInstance(context).release();
	}
}
