/*
 * Hosts the network diagnosis screen: a title bar with a back button, a start page, and a result
 * page with a bottom bar, switched by visibility inside one vertical layout. Pressing start checks
 * the network, shows the result page and runs a DiagnoseLogicImpl whose callback queues output
 * text. A background thread drains that queue every 300 ms and posts the text to the main thread.
 * When diagnosis finishes, the thread stops, leftover text is flushed and scrolling is turned back
 * on. Back presses are refused during a run; otherwise they close the view, return to the start
 * page or offer to delete the report file.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.config.ReportConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.FileUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.DiagnoseController;
import com.qihoo.gamecenter.sdk.support.netdiagnose.logic.DiagnoseLogicImpl;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.io.File;

public class NetDiagnoseMainView extends FrameLayout {
	
	/**
	 * Buffer shared by the diagnosis callback, which appends to it, and the message thread and
	 * onFinish, which drain it; every access locks on the buffer itself.
	 */
	private StringBuilder pendingText = new StringBuilder();
	private DiagnoseController diagnoser;
	private CloseListener closeListener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private FrameLayout startPage;
	private CustButton startButton;
	private FrameLayout backContainer;
	private ImageView backIcon;
	private NetDiagnoseBottomBar bottomBar;
	private ScrollView resultScroll;
	private HorizontalScrollView resultHorizontalScroll;
	private TextView resultText;
	private WhiteDialogViewWithShade dialogView;
	/**
	 * Loop condition for the message thread; it is set and cleared under the lock on this,
	 * together with messageThread.
	 */
	private boolean running = true;
	private Thread messageThread = null;
	
	/**
	 * Receives diagnosis output and completion. Messages are only buffered here, so the result
	 * TextView is touched only from code posted to mainHandler or from onFinish.
	 */
	private DiagnoseController.DiagnoseCallback diagnoseCallback = new DiagnoseController.DiagnoseCallback() {
		
		@Override
		public void onMessage(String text) {
			queueText(text);
		}
		
		@Override
		public void onFinish() {
			bottomBar.showButtons();
			stopMessageThread();
			// Text queued after the thread's last poll would otherwise be lost, so it is drained
			// and appended here once the thread has been stopped.
			String text = takePendingText();
			if (!TextUtils.isEmpty(text)) {
				appendResult(text);				
			}
			// Scrolling stays blocked for another 500 ms after completion before both scroll views
			// accept touches again.
			mainHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setScrollTouchEnabled(true);		
				}
			}, 500);
		}
	};
	
	/**
	 * One listener is shared by the start button, the back container and the back icon, and it
	 * tells them apart by view identity.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (startButton == v) {
				SupportLog.info("NetDiagnoseMainView", "start click!");
				startDiagnose();
			} else if (backContainer == v || backIcon == v) {
				SupportLog.info("NetDiagnoseMainView", "back click");
				onBack();
			}
		}
	};

	/**
	 * The diagnoser must exist before the views, and initViews must run before showStartPage
	 * because showStartPage uses the view fields it assigns.
	 */
	public NetDiagnoseMainView(Context context, ReportConfig.Callback uploadCallback, CloseListener closeListener) {
		super(context);
		this.closeListener = closeListener;
		initDiagnoser(context, uploadCallback);
		initViews(context);
		showStartPage();
	}
	
	public final void onBackPressed() {
		onBack();
	}

	/**
	 * The diagnoser reports back through diagnoseCallback, and uploadCallback is handed straight
	 * to it.
	 */
	private void initDiagnoser(Context context, ReportConfig.Callback uploadCallback) {
		diagnoser = new DiagnoseLogicImpl(context, uploadCallback, diagnoseCallback);
	}

	/**
	 * The start page comes after the result view and bottom bar in one vertical layout. The result
	 * scroll has weight 1, so whichever page is visible takes the space below the title bar.
	 */
	private void initViews(Context context) {
		setBackgroundColor(Color.WHITE);
		LinearLayout contentArea = new LinearLayout(context);
		contentArea.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentArea.setOrientation(LinearLayout.VERTICAL);
		contentArea.setBackgroundColor(Color.WHITE);
		addView(contentArea);
		View titleBar = createTitleBar(context);
		contentArea.addView(titleBar);
		View resultView = createResultView(context);
		contentArea.addView(resultView);
		View bottomBar = createBottomBar(context);
		contentArea.addView(bottomBar);
		View startPage = createStartPage(context);
		contentArea.addView(startPage);
	}
	
	private void showStartPage() {
		resultText.setText("");
		resultScroll.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		startPage.setVisibility(View.VISIBLE);		
	}
	
	private void showResultPage() {
		startPage.setVisibility(View.GONE);
		resultText.setText("");
		resultScroll.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns at once if SupportUtils.checkNetwork reports no usable network. Otherwise touch
	 * scrolling is disabled until onFinish turns it back on.
	 */
	private void startDiagnose() {
		boolean keepGoing = SupportUtils.checkNetwork(getContext(), "无法连接到网络，请检查您的手机网络设置！");
		if (!keepGoing) {
			return;
		}
		showResultPage();
		setScrollTouchEnabled(false);
		bottomBar.showMessage("诊断中，请稍候...");
		if (null != diagnoser) {
			diagnoser.release();
		}
		diagnoser.startDiagnose();
	}

	private View createTitleBar(Context context) {
		RelativeLayout titleBar = new RelativeLayout(context);
		int titleHeight = DisplayUtil.dip2px(context, 45.0F);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
		titleBar.setBackgroundColor(0xFF383736);

		backContainer = new FrameLayout(context);
		// -1 equals both MATCH_PARENT and RelativeLayout.TRUE, so the container fills the bar's
		// height and is pinned to its left edge.
		int clickHeight = -1;
		RelativeLayout.LayoutParams backContainerLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtil.dip2px(context, 42.0F), clickHeight);
		backContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, clickHeight);
		backContainer.setLayoutParams(backContainerLayoutParams);
		backIcon = new ImageView(context);
		LayoutParams backIconLayoutParams = new FrameLayout.LayoutParams(
				DisplayUtil.dip2px(context, 12.0F), DisplayUtil.dip2px(context, 20.0F));
		backIconLayoutParams.gravity = Gravity.CENTER;
		backIcon.setLayoutParams(backIconLayoutParams);
		backIcon.setScaleType(ScaleType.FIT_XY);
		DrawableLoader.getInstance(context).setStateBackgroundResources((View) backIcon, 0x4000000F,
				0x40000010, 0x40000010);
		// The icon takes its pressed state from the container, so touching anywhere in the 42dp
		// area switches the icon's drawable.
		backIcon.setDuplicateParentStateEnabled(true);
		backContainer.addView(backIcon);
		titleBar.addView(backContainer);
		
		backContainer.setOnClickListener(clickListener);
		backIcon.setOnClickListener(clickListener);
		
		TextView titleText = new TextView(context);
		RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleText.setLayoutParams(titleTextLayoutParams);
		titleText.setIncludeFontPadding(false);
		titleText.setPadding(0, 0, 0, 0);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 18.0F));
		titleText.setText("");
		titleBar.addView(titleText);
		return titleBar;
	}
	
	private View createStartPage(Context context) {
		FrameLayout container = new FrameLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout startContainer = new LinearLayout(context);
		LayoutParams startContainerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		startContainerLp.gravity = Gravity.CENTER;
		startContainerLp.leftMargin = startContainerLp.rightMargin = DisplayUtil.dip2px(context, 35.0F);
		startContainer.setLayoutParams(startContainerLp);
		startContainer.setOrientation(LinearLayout.VERTICAL);
		startContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(startContainer);
		TextView hintText = new TextView(context);
		hintText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		hintText.setIncludeFontPadding(false);
		hintText.setPadding(0, 0, 0, 0);
		hintText.setTextColor(0xFF333333);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 14.0F));
		hintText.setText("此工具用于快速定位您手机的网络问题，点击开始后，请您将诊断结果发送给支持人员。");
		startContainer.addView(hintText);
		startButton = ButtonFactory.createButton(context, Color.WHITE, "", 0xFFFB6A00, 0xFFE15F00, clickListener);
		LinearLayout.LayoutParams startButtonLp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, 200.0F), DisplayUtil.dip2px(context, 50.0F));
		startButtonLp.topMargin = DisplayUtil.dip2px(context, 15.0F);
		startButton.setLayoutParams(startButtonLp);
		startButton.setOnClickListener(clickListener);
		startContainer.addView(startButton);
		startPage = container;
		return container;
	}
	
	/**
	 * The text view sits inside a horizontal scroll inside a vertical scroll, so long lines scroll
	 * sideways instead of wrapping.
	 */
	private View createResultView(Context context) {
		resultScroll = new ScrollView(context);
		LinearLayout.LayoutParams resultScrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		resultScrollLp.weight = 1.0f;
		resultScroll.setLayoutParams(resultScrollLp);
		resultHorizontalScroll = new HorizontalScrollView(context);
		LayoutParams horizontalScrollLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		resultHorizontalScroll.setLayoutParams(horizontalScrollLp);
		resultText = new TextView(context);
		LayoutParams resultTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		resultText.setLayoutParams(resultTextLp);
		resultText.setTextColor(Color.BLACK);
		resultText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12.0F));
		resultText.setIncludeFontPadding(false);
		resultText.setPadding(0, 0, 0, 0);
		resultHorizontalScroll.addView(resultText);
		resultScroll.addView(resultHorizontalScroll);
		return resultScroll;
	}
	
	private View createBottomBar(Context context) {
		// Send and location clicks on the bottom bar both read the path from
		// diagnoser.getReportPath().
		bottomBar = new NetDiagnoseBottomBar(context, new NetDiagnoseBottomBar.BottomBarListener() {
			
			@Override
			public void onSendClick() {
				sendReportFile(context);
			}
			
			@Override
			public void onLocationClick() {
				showReportPath(context);
			}
		});
		return bottomBar;
	}

	/**
	 * The checks run in order of priority: a running diagnosis blocks back, then an open dialog
	 * consumes it, then the start page closes the view. Only a result page with a report path
	 * leads to the delete prompt; without a path it returns to the start page.
	 */
	private void onBack() {
		if (diagnoser.isRunning()) {
			ToastUtil.show(getContext(), "网络诊断正在执行，请稍候...");
			return;
		}
		if (isDialogShowing()) {
			dialogView.handleBack();
			return;
		}
		if (startPage.getVisibility() == View.VISIBLE) {
			closeListener.onClose();
			return;
		}
		final String path = diagnoser.getReportPath();
		if (TextUtils.isEmpty(path)) {
			showStartPage();
			return;
		}
		showConfirmDialog(getContext(), "是否删除本次网络诊断生成的报告文件", "", "", new DialogListener() {
			
			@Override
			public void onDismiss() {
				hideDialog();
			}
			
			@Override
			public void onConfirm() {
				// Deletion runs off the main thread and its toast is posted back to mainHandler.
				// The view returns to the start page at once, without waiting for the file to be
				// removed.
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						FileUtil.deleteFile(path);
						mainHandler.post(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.show(getContext(), "诊断报告文件已删除");
							}
						});
					}
				});
				thread.start();
				hideDialog();
				showStartPage();
			}
			
			@Override
			public void onCancel() {
				hideDialog();
				showStartPage();
			}
		});
	}
	
	/**
	 * Each call replaces the listener on both scroll views. With enable set to true it returns
	 * false, so touches reach the scroll views as usual.
	 */
	private void setScrollTouchEnabled(final boolean enable) {
		// Consuming the touch events keeps the result views from scrolling
		OnTouchListener touchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !enable;
			}
		};
		resultScroll.setOnTouchListener(touchListener);
		resultHorizontalScroll.setOnTouchListener(touchListener);
	}
	
	/**
	 * Creates a thread only when none exists, so repeated queueText calls share one poller.
	 * running is reset to true so a thread started after a stop keeps looping.
	 */
	private void startMessageThread() {
		synchronized (this) {
			if (null == messageThread) {
				running = true;
				// Polls the queued text and appends it on the main thread
				messageThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(running) {
							try {
								final String text = takePendingText();
								if (!TextUtils.isEmpty(text)) {
									mainHandler.post(new Runnable() {
										
										@Override
										public void run() {
											appendResult(text);
										}
									});
								}
								// The interrupt from stopMessageThread ends this sleep early. The
								// empty catch swallows it, and the loop then exits because running
								// is false.
								try {
									Thread.sleep(300);
								} catch (Throwable t) {
								}
							} catch (Throwable t) {
								t.printStackTrace();
								SupportLog.error("NetDiagnoseMainView", "message thread error: ", t);
							}
						}
						SupportLog.info("NetDiagnoseMainView", "message thread exit!");
					}
				});
				messageThread.start();
			}
		}
	}
	
	/**
	 * Clearing the reference lets the next queueText start a new thread for a later run.
	 */
	private void stopMessageThread() {
		synchronized (this) {
			running = false;
			if (null != messageThread) {
				messageThread.interrupt();
				messageThread = null;
			}
		}
	}

	/**
	 * Copying and clearing under one lock hands each chunk to exactly one caller. An empty buffer
	 * returns "" and posts nothing.
	 */
	private String takePendingText() {
		synchronized (pendingText) {
			if (pendingText.length() <= 0) {
				return "";
			}
			String result =  pendingText.toString();
			pendingText.delete(0, pendingText.length());
			return result;
		}
	}
	
	/**
	 * The thread is started before the append. startMessageThread does nothing when a thread is
	 * already running.
	 */
	private void queueText(String text) {
		startMessageThread();
		synchronized (pendingText) {
			pendingText.append(text);
		}
	}
	
	/**
	 * The scroll to the bottom is posted rather than run directly, so it happens after the
	 * appended text has been laid out.
	 */
	private void appendResult(String text) {
		resultText.append(text);
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				resultScroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
	
	/**
	 * With no report path, a fixed message is shown in a long toast in place of the path.
	 */
	private void showReportPath(Context context) {
		String path = diagnoser.getReportPath();
		if (TextUtils.isEmpty(path)) {
			path = "未生成报告文件！";
		}
		ToastUtil.showWithDuration(context, path, Toast.LENGTH_LONG);
	}
	
	/**
	 * Shares the report as a file URI through an ACTION_SEND chooser with a wildcard type. Any
	 * failure, such as no activity being able to start, is logged and not rethrown.
	 */
	private void sendReportFile(Context context) {
		try {
			String reportPath = diagnoser.getReportPath();
			if (TextUtils.isEmpty(reportPath)) {
				ToastUtil.show(context, "未生成报告文件！");
				return;
			}
			File file = new File(reportPath);
			Uri uri = Uri.fromFile(file);
			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			emailIntent.setType("*/*");
			context.startActivity(Intent.createChooser(emailIntent, ""));
		} catch (Throwable t) {
			t.printStackTrace();
			SupportLog.error("NetDiagnoseMainView", "sendReportFile error: ", t);
		}
	}
	
	/**
	 * The dialog is created once and added last, so it draws above the content. Each call resets
	 * its message, button texts and listener.
	 */
	private void showConfirmDialog(Context context, String message, String str1, String str2, final DialogListener dialogListener) {
		if (null == dialogView) {
			dialogView = new WhiteDialogViewWithShade(context);
			addView(dialogView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		dialogView.getDialogView().setText(message);
		dialogView.getDialogView().setLeftButtonText(str1);
		dialogView.getDialogView().setRightButtonText(str2);
		dialogView.getDialogView().setListener(dialogListener);
		dialogView.setVisibility(VISIBLE);
	}

	private void hideDialog() {
		if (null != dialogView) {
			dialogView.setVisibility(GONE);
		}
	}
	
	/**
	 * A dialog that has never been created counts as not showing.
	 */
	private boolean isDialogShowing() {
		return null != dialogView && View.VISIBLE == dialogView.getVisibility();
	}
	
	/**
	 * Called by onBack when back is pressed while the start page is visible and nothing is
	 * running.
	 */
	public interface CloseListener {
		
		void onClose();
	}
}
