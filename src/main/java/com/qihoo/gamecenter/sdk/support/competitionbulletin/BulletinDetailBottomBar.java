/*
 * Builds a bulletin detail bottom bar with a circular avatar button on the left and, to its right,
 * a user panel that holds an info view and an arrow. Construction builds the views and binds one
 * shared click listener. It then shows a login prompt or starts an asynchronous user-info fetch,
 * depending on the stored access token and user id. Tapping the arrow slides the panel left out of
 * view and tapping the avatar slides it back, with isAnimating and isPanelShown gating both
 * slides. A successful fetch may chain an avatar download that is decoded on a worker thread and
 * swapped into headerBitmap on the handler's thread.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.R;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stats.StatReporter;
import com.qihoo.gamecenter.sdk.common.util.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

import org.json.JSONObject;

public class BulletinDetailBottomBar extends RelativeLayout {

	/**
	 * Receives the circular bitmap produced by loadHeaderImage; until then it shows the skin image
	 * set in createHeaderView.
	 */
	private ImageView headerImage = null;
	private BottomBarUserInfoView userInfoView = null;
	/**
	 * Set just before a slide starts and cleared in onAnimationEnd, so taps during the 300 ms
	 * slide are ignored by hidePanel and showPanel.
	 */
	private boolean isAnimating = false;
	/**
	 * True after hidePanel has slid the user panel out and false after showPanel brings it back.
	 * It flips as soon as the animation starts, not when it ends.
	 */
	private boolean isPanelShown = false;
	private FrameLayout barLayout = null;
	private DrawableLoader skinManager;
	/**
	 * Bitmap currently drawn by headerImage; written only inside the runnable posted by
	 * loadHeaderImage, which also recycles the bitmap it replaces.
	 */
	private Bitmap headerBitmap = null;
	/**
	 * Blocks a second login launch while one is pending; the login callback clears it whatever the
	 * outcome.
	 */
	private boolean isLoginInProgress = false;
	
	/**
	 * Avatar side in pixels (39 dp), used both for the avatar image views and as the target size
	 * when scaling a downloaded avatar.
	 */
	private int headerSize;

	public BulletinDetailBottomBar(Context context, Intent intent) {
		super(context);

		initialize();
	}

	/**
	 * The view still holds this bitmap, so call this only when headerImage will no longer draw it.
	 */
	public void recycleHeaderBitmap() {
		if (null != headerBitmap && !headerBitmap.isRecycled()) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
	}
	
	private void initialize() {
		// Order matters: skinManager and headerSize must exist before buildLayout uses them, and
		// the views must exist before bindClickListeners finds them by id and refreshLoginState
		// touches userInfoView.
		skinManager = DrawableLoader.getInstance(getContext());
		headerSize = DisplayUtil.dipToPx(getContext(), 39.0f);
		buildLayout(getContext());

		bindClickListeners();

		refreshLoginState();
	}

	/**
	 * Both the token and the user id must be non-empty to fetch user info; if either is missing,
	 * the info view shows its login prompt instead.
	 */
	private void refreshLoginState() {
		if (TextUtils.isEmpty(AccountInfo.getAccessToken()) 
				|| TextUtils.isEmpty(AccountInfo.getUserId())) {
			userInfoView.showNeedLogin();
		} else {
			fetchUserInfo(getContext());
		}
	}

	/**
	 * All three views share clickListener, which routes each click by view id, so these ids must
	 * stay in step with the ones set in the create methods.
	 */
	private void bindClickListeners() {
		findViewById(R.id.bulletin_detail_bottom_bar_header).setOnClickListener(clickListener);
		findViewById(R.id.bulletin_detail_bottom_bar_arrow).setOnClickListener(clickListener);
		userInfoView.setOnClickListener(clickListener);
		
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.bulletin_detail_bottom_bar_arrow == id) {
				hidePanel();
			} else if (R.id.bulletin_detail_bottom_bar_header == id) {
				showPanel();
			} else if (R.id.bulletin_detail_bottom_bar_share_or_login == id) {
				onUserInfoClicked();
			}
		}
	};

	private void buildLayout(Context context) {
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The header aligns its top and bottom to the user bar, and the user bar sits right of the
		// header, so the two ids set in the create methods tie the layout together.
		View headerView = createHeaderView(context);
		addView(headerView);

		View userBar = createUserBar(context);
		addView(userBar);
	}

	private View createHeaderView(Context context) {
		// The frame holds the avatar image and a same-sized overlay image added after it, so the
		// overlay draws on top of the avatar.
		FrameLayout headerLayout = new FrameLayout(context);
		headerLayout.setId(R.id.bulletin_detail_bottom_bar_header);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM,
				R.id.bulletin_detail_bottom_bar_user_bar);
		lp.addRule(RelativeLayout.ALIGN_TOP,
				R.id.bulletin_detail_bottom_bar_user_bar);
		headerLayout.setLayoutParams(lp);

		skinManager.setBackgroundResource(headerLayout, 12583074);

		int padding = DisplayUtil.dipToPx(context, 6.0f);
		headerLayout.setPadding(padding, padding, padding, padding);

		headerImage = new ImageView(context);
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(headerSize, headerSize);
		fllp.gravity = Gravity.CENTER_VERTICAL;
		headerImage.setLayoutParams(fllp);
		headerImage.setPadding(2, 2, 2, 2);
		headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		skinManager.setImageResource(headerImage, 4194462);

		headerLayout.addView(headerImage);

		ImageView cover = new ImageView(context);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(headerSize, headerSize);
		flp.gravity = Gravity.CENTER_VERTICAL;
		cover.setLayoutParams(flp);
		cover.setScaleType(ImageView.ScaleType.FIT_XY);
		skinManager.setBackgroundResource(cover, 4194463);

		headerLayout.addView(cover);

		return headerLayout;
	}

	private View createUserBar(Context context) {
		// barLayout wraps the panel so that the panel can be translated inside it while barLayout
		// keeps its place, stretching from the header to the parent's right edge.
		barLayout = new FrameLayout(context);
		barLayout.setId(R.id.bulletin_detail_bottom_bar_user_bar);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.RIGHT_OF, R.id.bulletin_detail_bottom_bar_header);
		barLayout.setLayoutParams(rlp);

		LinearLayout userBar = new LinearLayout(context);
		userBar.setId(R.id.bulletin_detail_bottom_bar_user_panel);
		FrameLayout.LayoutParams pllp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		userBar.setLayoutParams(pllp);
		userBar.setOrientation(LinearLayout.HORIZONTAL);
		skinManager.setBackgroundResource(userBar, 12583074);

		barLayout.addView(userBar);

		userInfoView = new BottomBarUserInfoView(context);
		userInfoView.setId(R.id.bulletin_detail_bottom_bar_share_or_login);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// With weight 1 the info view takes all width left over after the fixed 28 dp arrow
		// button.
		llp.weight = 1.0f;
		userBar.addView(userInfoView, llp);

		View arrowButton = createArrowButton(context);
		LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(
				DisplayUtil.dipToPx(context, 28.0f),
				LayoutParams.MATCH_PARENT);
		userBar.addView(arrowButton, alp);

		return barLayout;
	}

	private View createArrowButton(Context context) {
		// The arrow button stacks a 2-pixel separator on its left edge and a 9 by 17.5 dp arrow
		// centred in the remaining space.
		FrameLayout arrowButton = new FrameLayout(context);
		arrowButton.setId(R.id.bulletin_detail_bottom_bar_arrow);

		ImageView sep = new ImageView(context);
		FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT);
		slp.gravity = Gravity.LEFT;
		sep.setLayoutParams(slp);
		sep.setScaleType(ImageView.ScaleType.FIT_XY);
		skinManager.setImageResource(sep, 12583072);

		arrowButton.addView(sep);

		ImageView arrow = new ImageView(context);
		FrameLayout.LayoutParams alp = new FrameLayout.LayoutParams(DisplayUtil
				.dipToPx(context, 9.0f), DisplayUtil.dipToPx(context, 17.5f));
		alp.gravity = Gravity.CENTER;
		arrow.setLayoutParams(alp);
		arrow.setScaleType(ImageView.ScaleType.FIT_XY);
		skinManager.setImageResource(arrow, 4194461);

		arrowButton.addView(arrow);

		return arrowButton;
	}

	/**
	 * Runs only when no slide is in progress and the panel is not already out. It slides the user
	 * panel left by its own width, and fillAfter keeps it drawn there.
	 */
	private void hidePanel() {
		if (isAnimating) {
			return;
		}

		if (isPanelShown) {
			return;
		}

		View container = findViewById(R.id.bulletin_detail_bottom_bar_user_panel);

		Animation anim = createHideAnimation();

		isAnimating = true;
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				// A view animation moves only the drawing and not the hit area, so the hidden
				// panel's info view and arrow are made unclickable to stop taps landing on them.
				userInfoView.setClickable(false);
				findViewById(R.id.bulletin_detail_bottom_bar_arrow).setClickable(false);
			}
		});

		container.startAnimation(anim);

		isPanelShown = true;
	}

	/**
	 * The reverse of hidePanel: it runs only when the panel is out and no slide is running, slides
	 * the panel back from minus its own width to zero, and restores clicks when it ends.
	 */
	private void showPanel() {
		if (isAnimating) {
			return;
		}

		if (!isPanelShown) {
			return;
		}

		View container = findViewById(R.id.bulletin_detail_bottom_bar_user_panel);

		Animation anim = createShowAnimation();

		isAnimating = true;
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
				userInfoView.setClickable(true);
				findViewById(R.id.bulletin_detail_bottom_bar_arrow).setClickable(true);
			}
		});

		container.startAnimation(anim);
		isPanelShown = false;
	}

	private Animation createHideAnimation() {
		// The X offset runs from 0 to -1 times the panel's own width and Y stays at 0, so the
		// panel exits to the left over 300 ms, slowing as it goes.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(300L);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	private Animation createShowAnimation() {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		anim.setDuration(300L);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setFillAfter(true);
		return anim;
	}

	private void onUserInfoClicked() {

		// Dispatches on the info view's state: 3 opens sharing, 4 opens login, 2 retries the
		// fetch, and any other state does nothing.
		int state = userInfoView.getState();

		if (3 == state) {
			openShare();
			
			QHStatDo.event("360sdk_bulletin_detail_share_click", null);
			StatReporter.onEvent(getContext(), "360sdk_bulletin_detail_share_click");
			
		} else if (4 == state) {
			openLogin();

			QHStatDo.event("360sdk_bulletin_detail_login_click", null);
			StatReporter.onEvent(getContext(), "360sdk_bulletin_detail_login_click");
			
		} else if (2 == state) {
			fetchUserInfo(getContext());
		}
	}

	/**
	 * Scales so that the shorter side becomes side. For a 200 by 100 source and side 39, the ratio
	 * is 39 / 100 = 0.39, giving 78 by 39. A square source takes the width branch, with the same
	 * result.
	 */
	private Bitmap scaleBitmap(Bitmap src, int side) {
		
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		
		float ratio = 1.0f;
		if (srcW > srcH) {
			ratio = (float) side / srcH;
		} else {
			ratio = (float) side / srcW;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(src, 0, 0, srcW, srcH, matrix, true);
	}

	/**
	 * Takes the centred square of the input. For 78 by 39: size = 39, left = (78 - 39) / 2 = 19,
	 * top = 0, so source columns 19 to 58 map onto a 39 by 39 output.
	 */
	private Bitmap cropToCircle(Bitmap input) {
		int size = 0;
		int left = 0;
		int top = 0;
		int width = input.getWidth();
		int height = input.getHeight();
		if (width > height) {
			size = height;
			left = (width - height) / 2;
			top = 0;
		} else {
			size = width;
			left = 0;
			top = (height - width) / 2;
		}

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff123456;
		final Paint paint = new Paint();
		final Rect src = new Rect(left, top, left + size, top + size);
		final Rect dst = new Rect(0, 0, size, size);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawARGB(0, 0, 0, 0);
		// A filled circle is drawn first. SRC_IN then keeps bitmap pixels only where that circle
		// is opaque, so the corners stay transparent, and only the paint colour's full alpha
		// matters for the mask.
		canvas.drawArc(rectF, 0, 360, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(input, src, dst, paint);

		return output;
	}

	private void fetchUserInfo(Context context) {
		SupportLog.info("BulletinDetailBottomBar", "fetchUserInfo Entry!");
		if (!SupportUtils.checkNetwork(context, "无法连接到网络，请检查您的手机网络设置！")) {
			userInfoView.showFetchError();
		}

		// The response must have errno 0, a data.user object, and non-empty word_score and
		// word_invite values to show user info. Any other reply, a null result or a parse
		// exception shows the fetch error.
		userInfoView.showLoading();

		BulletinTasks2.getBottomBarUserInfoAsync(context, new BulletinTasks2.Callback2() {
			@Override
			public void onResult(JSONObject o) {
				SupportLog.info("BulletinDetailBottomBar", "fetchUserInfo fine! res = ", o);
				if (null == o) {
					userInfoView.showFetchError();
					return;
				}
				try {
					int errno = o.optInt("errno", -1);
					if (0 == errno) {
						JSONObject data = o.getJSONObject("data");
						JSONObject user = data.getJSONObject("user");

						String avatar = user.optString("avatar", "");

						String score = user.optString("word_score", "");
						String invite = user.optString("word_invite", "");

						
						if (TextUtils.isEmpty(score) || TextUtils.isEmpty(invite)) {
							userInfoView.showFetchError();
							return;
						}
						
						userInfoView.setUserWords(score, invite);
						userInfoView.showUserInfo();

						// The avatar is optional; when it is empty, the info still shows and the
						// current header image stays.
						if (!TextUtils.isEmpty(avatar)) {
							fetchHeaderImage(getContext(), avatar);
						}

					} else {
						userInfoView.showFetchError();
					}
				} catch (Throwable t) {
					SupportLog.error("BulletinDetailBottomBar", "fetchUserInfo res parse error", t.getLocalizedMessage());
					userInfoView.showFetchError();
				}
			}
		});
	}

	/**
	 * Returns silently when offline. The callback's path field names a local file that is handed
	 * to loadHeaderImage, and any failure leaves the current avatar unchanged.
	 */
	private void fetchHeaderImage(Context context, String url) {
		SupportLog.info("BulletinDetailBottomBar", "fetchHeaderImage Entry! url = ", url);
		if (!ConnectionTools.isNetworkConnected(context)) {
			return;
		}
		BulletinTasks2.fetchBulletinInfoWithCallback(context, false, url, new BulletinTasks2.Callback2() {
			@Override
			public void onResult(JSONObject o) {
				SupportLog.info("BulletinDetailBottomBar", "fetchHeaderImage fine! res = ", o);
				if (null == o) {
					return;
				}

				try {
					String path = o.optString("path", "");

					if (TextUtils.isEmpty(path)) {
						return;
					}

					loadHeaderImage(path);

				} catch (Throwable t) {
					SupportLog.info("BulletinDetailBottomBar", "fetchHeaderImage res parse error", t.getLocalizedMessage());
				}
			}
		});
	}

	private void loadHeaderImage(final String path) {
		// The Handler binds to the looper of the thread calling this method, and the finished
		// bitmap is applied there, off the worker thread that decodes, scales and crops it.
		final Handler handler = new Handler();

		new Thread(new Runnable() {
			
			@Override
			public void run() {				
				Bitmap origin = null;
				try {
					origin = BitmapFactory.decodeFile(path);
					if (null != origin) {
						Bitmap scaled = scaleBitmap(origin, headerSize);

						// Each intermediate bitmap is recycled once the next one is built, and
						// finally also recycles origin if an exception left it alive.
						origin.recycle();
						System.gc();

						if (null != scaled) {
							Bitmap result = cropToCircle(scaled);

							scaled.recycle();
							System.gc();

							final Bitmap next = result;
							
							// If cropToCircle returns null, this still posts, and it re-applies
							// the current headerBitmap. The previous header bitmap is recycled on
							// the UI thread, after the view shows its replacement.
							handler.post(new Runnable() {
								@Override
								public void run() {
									SupportLog.info("BulletinDetailBottomBar", "header updated!");
									Bitmap previous = headerBitmap;
									if (null != next) {
										headerBitmap = next;
									}
									headerImage.setImageBitmap(headerBitmap);
									// The previous bitmap is recycled only after headerImage has
									// been given its replacement, and never when it is the bitmap
									// still shown.
									if (null != previous && previous != headerBitmap && !previous.isRecycled()) {
										previous.recycle();
									}
								}
							});
						}
					}
				} catch (Throwable t) {
					SupportLog.error("BulletinDetailBottomBar", "updateHeader error", t.getLocalizedMessage());
					t.printStackTrace();
				} finally {
					try {
						if (null != origin && !origin.isRecycled()) {
							origin.recycle();
							origin = null;
						}
					} catch (Throwable t) {
						
					}
				}
			}
		}).start();
	}

	private void openShare() {
		// The result JSON drives statistics only. Errno 0 and 1 report different finish events,
		// each carrying share_way as social_way; other errno values report nothing, and parse
		// errors are logged.
		Intent intent = new Intent();
		intent.putExtra("function_code", 2069);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("share_slot", "5");

		ActivityLauncher.launch(getContext(), intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String arg0) {
				try {
					JSONObject res = new JSONObject(arg0);
					int errno = res.optInt("errno", -1);
					String socialWay = res.optString("share_way", "");
					HashMap<String, String> event = new HashMap<String, String>();
					event.put("social_way", socialWay);
					
					if (0 == errno) {
						QHStatDo.event("360sdk_bulletin_detail_share_finish", event);
						StatReporter.onEventWithParams(getContext(), "360sdk_bulletin_detail_share_finish", event);
					} else if (1 == errno) {
						QHStatDo.event("360sdk_bulletin_detail_share_success", event);
						StatReporter.onEventWithParams(getContext(), "360sdk_bulletin_detail_share_success", event);
					}
				} catch (Throwable t) {
					SupportLog.error("BulletinDetailBottomBar",
							"parse share res error", t.getLocalizedMessage());
				}
			}
		});
	}

	private void openLogin() {
		// The relaunch guard stays set until the callback runs. The user info is fetched again
		// only when errno is 0 and the account now has both a user id and a token.
		if (isLoginInProgress) {
			return;
		}

		isLoginInProgress = true;
		Intent intent = new Intent();
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", false);
		intent.putExtra("is_in_sdk_call", true);
		ActivityLauncher.launch(getContext(), intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String arg0) {
				boolean success = false;
				try {
					JSONObject o = new JSONObject(arg0);
					success = (0 == o.optInt("errno", -1));
				} catch (Throwable t) {
					
				}
				
				if (success 
						&& !TextUtils.isEmpty(AccountInfo.getUserId()) 
						&& !TextUtils.isEmpty(AccountInfo.getAccessToken())) {
					fetchUserInfo(getContext());
					
					QHStatDo.event("360sdk_bulletin_detail_login_success", null);
					StatReporter.onEvent(getContext(), "360sdk_bulletin_detail_login_success");
					
				}

				isLoginInProgress = false;
			}
		});
	}
}
