/*
 * Builds a modal wallet window: a dimmed backdrop holding a centred frame sized from this view's
 * own width and height, a title bar, a close button over the frame's top-right corner, and the
 * wallet list loaded from the launching Intent. Because every size is read from getWidth() and
 * getHeight(), initViews gives meaningful results only after this view has been laid out.
 * buildFrame must run before buildCloseButton and loadContent, since they use frameWidth,
 * frameHeight and contentLayout. A list click passes the same Intent, with account data added, to
 * the page chosen by the item key. Closing goes through a confirmation dialog that reports a
 * pending order as cancelled and finishes the Activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.PayOrderTemporary;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.util.PayCheckUtils;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.PayIntentUtil;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360钱包窗口。
 */
public class QihooWalletWindow extends FrameLayout {
    
    /**
     * Host Activity: it builds every child view, sends the service broadcast, opens pages, and is
     * finished when the user confirms exit.
     */
    private Activity activity;
    /**
     * Launching Intent: it is read for the "params" JSON and "callback_id", and each list click
     * changes it before passing it on.
     */
    private Intent intent;
    private String headUrl;
    
    private FrameLayout rootLayout;        
    private LinearLayout contentLayout;
    private ImageView closeButton;    
    private PayScrollView scrollView;
    
    /**
     * Pixel size of the centred frame, set by buildFrame and read afterwards by buildCloseButton
     * to place the close button.
     */
    private int frameWidth;
    private int frameHeight;
    
    /**
     * Only the 640:990 ratio matters here; buildFrame uses it to derive one side of the frame from
     * the other.
     */
    private static int designWidth = 640;
    private static int designHeight = 990;    
    /**
     * Used with designHeight to rescale the width when a landscape frame is capped by height.
     */
    private static int landscapeDesignWidth = 520;
    
    private PayPwdManageView payPwdView;
    
    private QihooBiChargeHeader header;
    
    public QihooWalletWindow(Activity activity,Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;       
    }

    /**
     * 构建主要的布局以及各组件
     */
    public void initViews() {
    	// Order matters: buildRootLayout creates contentLayout, which loadContent then fills.
    	buildRootLayout(activity);
    	loadContent(activity);
    }
    
    private void buildRootLayout(Activity activity) { 
        // ARGB 0x40000000 is black at about 25% opacity, dimming what lies behind the window.
        setBackgroundColor(0x40000000);
        
        rootLayout = new FrameLayout(activity);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The frame is added before the close button so the button draws over it, and buildFrame
        // also sets the frame size that buildCloseButton reads.
        rootLayout.addView(buildFrame(activity));
        rootLayout.addView(buildCloseButton(activity));
        
        int orientation = getWidth() > getHeight() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // 屏幕为横版。添加滚动视图        
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){ 
            PayLogger.log("QihooWalletWindow","add srcoll");
        	scrollView = new PayScrollView(activity);
        	scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Filling the viewport stretches rootLayout to at least the visible height, so the
            // centring margins computed from getHeight() still hold inside the scroll view.
            scrollView.setFillViewport(true);
            scrollView.addView(rootLayout);
            scrollView.smoothScrollTo(0, 0);
        	addView(scrollView);
        } else {
        	addView(rootLayout);
        }      
    }
    
    /**
     * Takes this view's width minus 10dp on each side and keeps the design ratio, then caps the
     * height at this view's height minus 40dp and rescales the width to match.
     */
    private View buildFrame(Activity activity) {
	
    	int screenMinWidth = getWidth();
    	int screenMinHeight = getHeight();

    	PayLogger.log("QihooWalletWindow","width = ",screenMinWidth," height = ",screenMinHeight);
    	int dp10 = DisplayUtil.dpToPx(activity, 10);
    	int orientation = screenMinWidth > screenMinHeight ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    	
    	if (orientation == Configuration.ORIENTATION_PORTRAIT) {
    		// Example at density 3 on 1080x1920: width 1080-30-30 = 1020, height 1020*990/640 =
    		// 1577 after integer division, which is below the cap 1920-120 = 1800, so both stay.
    		frameWidth = screenMinWidth - dp10 - dp10;
    		frameHeight = frameWidth * designHeight / designWidth;
    		
    		// 如果高度过大，以高度为基准进行缩放
			int _maxH = screenMinHeight - DisplayUtil.dpToPx(activity, 40);
    		// Example on 1080x1500: the cap is 1500-120 = 1380 < 1577, so the height becomes 1380
    		// and the width (int)(1380*640/990f) = 892.
    		if(frameHeight > _maxH) {
    			PayLogger.log("QihooWalletWindow","mFrameHeight > maxH");
    			frameHeight = _maxH;
    			frameWidth = (int) (frameHeight * ((float) designWidth / designHeight));    		
    		}  		
    	} else {
    		// 屏幕为横版时，如果高度过大，以高度为基准进行缩放
    		frameWidth = screenMinWidth - dp10 - dp10;
    		// Example at density 3 on 1920x1080: width 1920-60 = 1860, height 1860*640/990 = 1202.
    		frameHeight = frameWidth * designWidth / designHeight;
    		
			int _maxH = screenMinHeight - DisplayUtil.dpToPx(activity, 40);
			// With the cap 1080-120 = 960, the height becomes 960 and the width (int)(960*990/520f
			// - 40) = 1787 pixels.
			if (frameHeight > _maxH) {
				PayLogger.log("QihooWalletWindow","mFrameHeight > maxH");
				frameHeight = _maxH;
				frameWidth = (int) (frameHeight * ((float) designHeight / landscapeDesignWidth) - 40);
			}
    	}
        
        contentLayout = new LinearLayout(activity);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(frameWidth, frameHeight);
        // Centres the frame vertically, e.g. (1080-960)/2 = 60; horizontal centring comes from the
        // gravity.
        fp.topMargin = (screenMinHeight - frameHeight) / 2;
        fp.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(fp);
        // Frame styling comes from PayResources by resource id; the title bar is the first child,
        // and loadContent later appends the wallet content below it.
        PayResources.getInstance(activity).applyStyle(contentLayout, -1073741622);
        contentLayout.addView(buildTitleBar(activity));
        return contentLayout;
    }
    
    /**
     * 根据Intent中Url，加载钱包各选项。
     */
    private void loadContent(Activity activity) {
    	// The "params" extra is parsed as JSON; a JSONException is only printed, headUrl stays
    	// null, and the content is still built.
    	try {
			JSONObject object = new JSONObject(intent.getStringExtra("params"));
			// The URL sits in a nested "params" object; if that object is absent, headUrl stays
			// null.
			JSONObject nested = object.optJSONObject("params");
			if (nested != null) {
				headUrl = nested.optString("headurl");
			}
			PayLogger.log("QihooWalletWindow", "params = " + object.toString() + " mUrl = " + headUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	// The content is built with the optional head URL, and its coupon query starts before the
    	// list click handler is attached.
    	final QihooWalletNewContent content = new QihooWalletNewContent(this.activity,headUrl);
    	// Balance is refreshed up front when an account is logged in.
    	if(AccountInfo.isLoggedIn()){
    		content.refreshBalance(false);
    	}
    	content.queryCouponCount();
    	// The click handler looks up this list by position, so its order must match the rows the
    	// wallet list shows.
    	final ArrayList items = content.getWalletItems();
    	content.getWalletList().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,long id) {
				String key;
				key = ((WalletItemView.Item)items.get(position)).getKey();	
				// Every click changes the same Intent: it drops the JSON "params" extra and adds
				// the current user id and access token before passing it on.
				intent.removeExtra("params");
				intent.putExtra("qihoo_user_id", AccountInfo.getUserId());
				intent.putExtra("access_token", AccountInfo.getAccessToken());
				// Keys compare case-insensitively: "service" opens customer service, "paypwd"
				// shows the payment-password view, and any other key goes to openPage as the page
				// to open.
				if("service".equalsIgnoreCase(key)){
					QHStatDo.event("360sdk_account_manage_customer_service", null);
        			// Before service opens, a broadcast carrying this package name and the
        			// SystemMessageManager flag both clear the new-message state.
        			Intent messageIntent = new Intent("action_no_new_service_message");
					messageIntent.putExtra("packagename", QihooWalletWindow.this.activity.getPackageName());
					QihooWalletWindow.this.activity.sendBroadcast(messageIntent);
					SystemMessageManager.getInstance(activity).setHasNewMessage(false);					
					// The last argument is "2" for any row after the first and "0" for the first
					// row.
					PayIntentUtil.openService(QihooWalletWindow.this.activity,intent,position > 0?"2":"0");
				}else if("paypwd".equalsIgnoreCase(key)){
					// The password view is created on the first click only; later clicks refresh
					// it with the current password-set state and limit.
					if(payPwdView == null){
						payPwdView = new PayPwdManageView(QihooWalletWindow.this.activity, intent);
					}else{
						payPwdView.applyPwdState(PayCheckUtils.isPwdSet(),PayCheckUtils.getPwdLimit());
					}
				}else{
					PayIntentUtil.openPage(QihooWalletWindow.this.activity,intent,key);
				}
			}
		});
    	// Needs contentLayout from buildFrame, which is why initViews calls buildRootLayout first.
    	contentLayout.addView(content);
    }
    
    private View buildTitleBar(Activity activity) {
        RelativeLayout title = new RelativeLayout(activity);
        // Fixed 45dp bar across the frame width, with the title centred in it.
        title.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 45)));
        PayResources.getInstance(activity).applyStyle(title, -1073741591);
        
        TextView textTitle = new TextView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textTitle.setLayoutParams(lp);    
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.spToPx(activity, 16));
        textTitle.setTextColor(0xff333333);
        textTitle.setText("360钱包");
        
        title.addView(textTitle);
        return title;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Shared listener that reacts only to clicks on closeButton, compared by identity.
     */
    private OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == closeButton) {
				showExitDialog();
			}

		}
	};
    
    private View buildCloseButton(Activity activity) {
        closeButton = new ImageView(activity);

        // The button is 41dp square, and its margins come from the frame size so that it sits over
        // the frame's top-right corner.
        int l = DisplayUtil.dpToPx(activity, 41);
        int width = getWidth();
        int height = getHeight();
        PayLogger.log("QihooWalletWindow", " width = ", width, " height = ", height);
        // Half the button rises above the frame top, e.g. 1920 high, frame 1577, button 123px:
        // (1920-1577)/2 - 61 = 110; negative values are clamped to 0.
        int topMargin = (height - frameHeight) / 2 - l / 2;
        if (topMargin < 0) {
            topMargin = 0;
        }
        
        // The button overhangs the frame's right edge by a quarter of its size, e.g. (1080-1020)/2
        // - 30 = 0.
        int rightMargin = (width - frameWidth) / 2 - l / 4;
        if (rightMargin < 0) {
            rightMargin = 0;
        }
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(l, l);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.topMargin = topMargin;
        lp.rightMargin = rightMargin;
        closeButton.setLayoutParams(lp);
        PayResources.getInstance(activity).setStateBackground(
                (View) closeButton, 1073741899,
                1073741900, 1073741900);
        closeButton.setOnClickListener(closeClickListener);
        return closeButton;
    }
    
    
    /**
     * 显示退出确认框，如果用户在退出的询问框中确认关闭，则关闭对应的Activity。
     */
    public void showExitDialog() {
        PayDialog dialog = new PayDialog(activity);  
        dialog.setOrientation(activity.getResources().getConfiguration().orientation);
        dialog.setPositiveButton("确认退出", new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// On confirm: close the header if present; if an order is still pending, clear it
            	// and report result -1 to the callback registered under "callback_id" (default 0);
            	// then finish the Activity unless it is already finishing.
            	if (header != null) {
            		header.close();
            	}
                if (PayOrderTemporary.instance.getOrder() != null) {
                    PayOrderTemporary.instance.clear();
                    IDispatcherCallback callback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0));
                    if (callback != null) {
                        callback.onFinished(PayIntentUtil.buildResult(-1));
                   } 
                }
                if (activity != null && !activity.isFinishing()) {
                	activity.finish();
                }
                	
            }
        }, new int[0]);
        // Continue only dismisses the dialog.
        dialog.setNegativeButton("继续", new OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        }, new int[0]);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(activity,280), LayoutParams.WRAP_CONTENT);
        dialog.setMessage("您确定要退出此页面吗？", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, params);
        dialog.setTitleBackground(-1073741706);
        dialog.setShowTitle(false);
        // The back key and touches outside the dialog also dismiss it without exiting.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        
        dialog.show();
        // After show returns, a dialog already marked confirmed also closes the header and
        // finishes the Activity.
        if (dialog.isConfirmed() && activity != null && !activity.isFinishing()) {
				if (header != null) {
					header.close();
				}
				activity.finish();
        }
    }
    
    /**
     * Forwards an activity result to the header when one is set.
     */
    public void setOnresult(int requestCode, int resultCode, final Intent data) {
		if (header != null) {
			header.setOnresult(requestCode, resultCode, data);
		}
    }

}
