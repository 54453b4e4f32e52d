/*
 * Builds and runs a payment-password dialog: a row of six masked points above a numeric keypad,
 * laid out 4×3 in portrait and 2×6 in landscape, whose digits can follow the order returned by
 * NativeJni.getRandomKey(). The constructor copies a per-ABI native library from the assets into
 * the app's files directory, loads it, reads the orientation and fills the digit matrix. onCreate
 * then builds the view tree, or uses a custom view, and sizes the window. Key presses in onClick
 * build up mPassword, setPwdPoint mirrors its length in the points and the confirm key, and
 * confirm passes the NativeJni.encrypt result to the OnPasswordCallback. Style setters only store
 * resource ids that initView reads, so they must be called before the dialog is first created; any
 * id left at -1 falls back to drawables generated in code.
 */
package com.calmeto.safekeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * <p>
 * 安全键盘弹出界面，弹出 6个加密输入点的密码输入框，竖屏4*3或者横屏2*6的密码键盘。
 * 可以根据需要，按照一定规则设置输入矩阵的随机数字。
 */
public class SafekeyboardDialog extends Dialog implements OnClickListener,
		OnTouchListener {

	/**
	 * Name the library file gets in the files directory; copyLib looks for this name to decide
	 * whether to skip the copy.
	 */
	private static final String SO = "safekeyboard.so";
	/**
	 * File name of the asset that copyLib reads from under so/<abi>/.
	 */
	private static final String LIB = "safekeyboard.lib";

	private Context mContext;
	/*横竖屏*/
	private boolean mIsPortrait = true;
	/*对话框窗体,用来属性设置*/
	private Window mWindow;
	/*增加属性，判断修改支付密码或者设置支付密码。true表示修改，false为设置*/
	private boolean mChangePwd = false;
	/* 自定义对话中的加密输入框，mIvPwdPoint 的 6 个点表示加密的密码*/
	private ImageView[] mIvPwdPoint;
	/*输入键盘按钮，横竖屏10个数字，1个删除，1个确认*/
	private Button[] mBtnPwdKey;
	/*取消按钮*/
	private Button mBtnClose;
	/*按键计数，同时作为按钮的id*/
	private int mButtonId = 0;
	/*键盘上的数字*/
	private int[][] mNumbers;
	/*用户输入的密码*/
	private String mPassword = "";
	/*判断修改支付密码时是第一次输入还是第二次 输入新密码*/
	private boolean mIsFirst = true;
	
	/*矩形圆角*/
	private final static float RAD = 10;
	/**
	 * About 84.85 (√2 × 10 × 6); every setGradientRadius call in the drawable builders uses it.
	 */
	private final static float RADIUS = (float) (Math.sqrt(2) * RAD * 6);
	/**
	 * Eight values give the x and y radius for top-left, top-right, bottom-right and bottom-left,
	 * so every corner gets RAD.
	 */
	private final static float[] RADII_ROUND = { RAD, RAD, RAD, RAD, RAD, RAD,RAD, RAD };
	/**
	 * Top-only rounding pairs with the bottom-only rounding below, so the stacked upper and lower
	 * panels read as one rounded rectangle.
	 */
	private final static float[] RADII_ROUND_TOP = { RAD, RAD, RAD, RAD, 0, 0, 0, 0 };
	private final static float[] RADII_ROUND_BOTTOM = { 0, 0, 0, 0, RAD, RAD, RAD, RAD };
	/*自定义的输入框内容界面，弹出对话框后，使用 setContentView() 将该控件设置为对话框的结构*/
	private View mContentView;

	/*按键各状态在色值数组中的下标*/
	private static final int BTN_NORMAL = 1;
	/**
	 * Each index names the first of two fill rows in a color table: createButtonBG uses
	 * colors[which] and colors[which + 1]. Normal therefore uses rows 1–2, pressed rows 3–4 and
	 * disabled rows 5–6, and row 0 is always the border.
	 */
	private static final int BTN_PRESS = 3;
	/**
	 * blueColor has only rows 0–4, so createBlueButtonSelector takes its disabled look from
	 * grayColor with this index.
	 */
	private static final int BTN_DISABLE = 5;

	/* 定义弹出窗口中各个可自定义的样式资源Id，当资源Id不为-1时表示用户自定义了该样式 */
	/*锁的图标*/
	private int mLockResId = -1;
	/*键盘框的顶端背景*/
	private int mTopBgResId = -1;
	/*键盘框的底端背景*/
	private int mBottomBgResId = -1;
	/*密码的背景框*/
	private int mPwdResId = -1;
	/*密码点的背景*/
	private int mPwdInputResId = -1;
	/*数字按键的背景*/
	private int mNumberKeySelectorResId = -1;
	/*删除按键的背景*/
	private int mDelKeySelectorResId = -1;
	/*确认按键的背景*/
	private int mOkKeySelectorResId = -1;
	/*关闭按钮的背景*/
	private int mCloseSelectorResId = -1;
	
	/*普通键盘的文字色值*/
	private int mNumberKeyColorSelectorResId = -1;
	/*删除键盘的文字色值*/
	private int mDelKeyColorSelectorResId = -1;
	/*确认键盘的文字色值*/
	private int mOkKeyColorSelectorResId = -1;
	
	/*输出加密密码的回调接口对象，包括用户关闭对话框和输出加密密码*/
	private OnPasswordCallback mCallback;

	/**
	 * 灰色按键的色值：外框以及正常、按下、不可用状态下的两层填充
	 */
	private static final int[][] grayColor = new int[][] {
		new int[] { 0xff747384, 0xff5a596c },
		new int[] { 0xffffffff, 0xffc9c8cf },
		new int[] { 0xffececee, 0xffe7e7ea, 0xffdfdfe3, 0xffd9d9dd, 0xffd5d5da },
		new int[] { 0xff9f9eaa, 0xff828192 },
		new int[] { 0xff757485, 0xff787778, 0xff7b7a8a, 0xff8c8b9a, 0xff9695a3 },
		new int[] { 0xffececee, 0xffededef },
		new int[] { 0xffd4d4d9, 0xffd8d8dd, 0xffe0e0e3, 0xffe7e7ea, 0xffececee } };

	/**
	 * 蓝色按键的色值：外框以及正常、按下状态下的两层填充
	 */
	private static final int[][] blueColor = new int[][] {
		new int[] { 0xff338cca, 0xff0463a6 },
		new int[] { 0xffb0e2fb, 0xff0581c1 },
		new int[] { 0xff54bef4, 0xff45b4ed, 0xff2da5e3, 0xff1294d8, 0xff038bd1 },
		new int[] { 0xff86c7e9, 0xff1b8fcb },
		new int[] { 0xff028ad1, 0xff1093d7, 0xff2aa4e2, 0xff46b5ee, 0xff56bff5 } };

	
	/*自定义构造函数*/
	public SafekeyboardDialog(Context context, boolean isRandom,boolean changePwd) {
		// The steps run in order: copy the library, load it, read the orientation, then fill the
		// digits. initRandomNumber shapes mNumbers by mIsPortrait, so it has to follow the
		// orientation check.
		super(context);
		mContext = context;
		mWindow = this.getWindow();
		// The sizes are fixed at six points and twelve keys, which fits both the 4×3 and 2×6
		// grids.
		mIvPwdPoint = new ImageView[6];
		mBtnPwdKey = new Button[12];
		this.mChangePwd = changePwd;

		/*复制加密库*/
		copyLib();

		/*加载加密库*/
		NativeJni.load(mContext);

		/*为mIsPortrait变量赋值*/
		int orientation = context.getResources().getConfiguration().orientation;
		// Any other orientation value, such as undefined, leaves the default true, so the portrait
		// layout is used.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			mIsPortrait = false;
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
			mIsPortrait = true;
		
		/*准备随机数字*/
		initRandomNumber(isRandom);
	}

	/**
	 * <p>
	 * 复制加密库到应用程序的文件目录，如果已存在则不复制
	 * 
	 */
	private void copyLib() {
		// Only the file name is compared, so any existing file with this name skips the copy,
		// whatever its content.
		String files[] = mContext.getFilesDir().list();
		for (int i = 0; i < files.length; i++) {
			if (files[i].equals(SO)) {
				/* 文件已经存在，不需要复制 */
				return;
			}
		}

		InputStream in = null;
		OutputStream os = null;
		try {
			int count = 0;
			int totalCount = 0;
			// The asset is read from "so/<abi>/" + LIB and written under the name SO. On an
			// IOException the incomplete file is removed, and the constructor carries on to the load step.
			os = mContext.openFileOutput(SO, Context.MODE_PRIVATE);
			in = mContext.getAssets().open(
							"so/" + getCPU() + "/" + LIB);
			// Copies in 1024-byte chunks and writes only the count each read returned, so the last
			// partial chunk isn't padded.
			byte[] buff = new byte[1024];
			while ((count = in.read(buff)) != -1) {
				totalCount += count;
				os.write(buff, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mContext.deleteFile(SO);
		} finally {
			// Both streams are closed whether or not the copy succeeded; the null checks cover a
			// failure before either stream was opened.
			try {
				if (in != null)
					in.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * <p>
	 * 获取cpu信息，用来决定使用哪个.so文件
	 * 
	 * @return
	 * 
	 */
	private String getCPU() {

		// The checks run in order and the first match wins. "x86_64" maps to x86 and "armeabi-v7a"
		// to itself. A value that matches none, for example "arm64-v8a", falls through to armeabi.
		String cpuName = Build.CPU_ABI;
		if (cpuName.contains("mips")) {
			return "mips";
		} else if (cpuName.contains("x86")) {
			return "x86";
		} else if (cpuName.contains("armeabi-v7a")) {
			return "armeabi-v7a";
		} else {
			return "armeabi";
		}
	}

	/**
	 *<p>
	 * 设置自定义的输入内容控件
	 * 
	 * @param edittext
	 */
	public void setCustomView(View edittext) {
		// When this is set, onCreate shows this view instead of calling initView, so the built-in
		// points and keys are not built.
		mContentView = edittext;
	}

	/**
	 *<p>
	 * 初始化键盘数字
	 * 
	 * @param isRandom
	 *        是否使用随机数字键盘
	 */
	private void initRandomNumber(boolean isRandom) {
		// The loop below reads only randKey[0] through randKey[9].
		int[] randKey = NativeJni.getRandomKey();
		int t = 0;
		// Default portrait rows are 1-2-3, 4-5-6 and 7-8-9, plus a zero row whose middle cell
		// becomes the 0 key. Default landscape rows are 1–5 and 6–9,0, and their last column is
		// taken by the delete and confirm keys.
		if (mIsPortrait)
			mNumbers = new int[][] { { 1, 2, 3 }, { 4, 5, 6 }, { 7, 8, 9 },new int[3] };
		else
			mNumbers = new int[][] {
				new int[] { 1, 2, 3, 4, 5, 0 },
				new int[] { 6, 7, 8, 9, 0, 0 } };
		if (isRandom) {
			// Portrait walks all 12 cells, landscape only the first five columns (10 cells), and t
			// stops at 9. In portrait the nine upper cells take randKey[0..8] and all three bottom
			// cells take randKey[9], of which only the middle one is shown as a digit. In
			// landscape the ten cells take randKey[0..9] in row order.
			for (int i = 0; mIsPortrait ? i < 4 : i < 2; i++) {
				for (int j = 0; mIsPortrait ? j < 3 : j < 5; j++) {
					mNumbers[i][j] = randKey[t];
					if (t < 9) {
						t++;
					}
				}
			}
		}
	}

	/**
	 * 覆盖父类的 onCreate()方法进行窗框设置
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so the no-title setup comes
		// first.
		setDialogFeature();

		if (mContentView != null)
			setContentView(mContentView);
		else
			initView();

		// The scale is applied after the content is set; landscape uses a smaller height ratio
		// than portrait.
		if (mIsPortrait)
			setDialogScale(0.85, 0.55);
		else
			setDialogScale(0.85, 0.45);
	}

	/**
	 * 隐藏标题栏并设置透明背景
	 */
	private void setDialogFeature() {
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * 设置对话框占整个屏幕的大小，通过获取窗体工具类Display来得到屏幕宽度值
	 * 
	 * @param x
	 *            宽度系数(0 - 1)
	 * @param y
	 *            高度系数(0 - 1)
	 */
	private void setDialogScale(double x, double y) {
		Display display = mWindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = mWindow.getAttributes();

		// Example: on a 1080×1920 portrait screen, 0.85 and 0.55 give a window 918 px wide and
		// 1056 px high.
		p.height = (int) (display.getHeight() * y); // 高度设置为屏幕的0.n
		p.width = (int) (display.getWidth() * x); // 宽度设置为屏幕的0.n
		mWindow.setAttributes(p);
	}

	/**
	 * 初始化界面控件，弹出对话框后，使用 setContentView() 将该控件设置为对话框的结构。
	 */
	private void initView() {
		/* 首先建立一个纵向LinerLayout作为对话框的最外层布局 */
		LinearLayout fatherll = new LinearLayout(mContext);
		// The tree is fatherll holding llTop (title row, close button, password points) and
		// llBottom (key rows). Each styled part uses its custom resource when one is set and a
		// generated drawable otherwise.
		LinearLayout.LayoutParams fatherllParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fatherll.setOrientation(LinearLayout.VERTICAL);
		fatherll.setLayoutParams(fatherllParam);

		/* 安全键盘的顶端背景 */
		LinearLayout llTop = new LinearLayout(mContext);
		LinearLayout.LayoutParams llParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (mTopBgResId != -1) {
			llTop.setBackgroundResource(mTopBgResId);
		} else {
			llTop.setBackgroundDrawable(createDialogBGTop());
		}
		llTop.setOrientation(LinearLayout.VERTICAL);
		fatherll.addView(llTop, llParamsTop);

		/* 在安全键盘的顶端背景中再建立一个相对布局。 */
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rlParams.gravity = Gravity.CENTER_HORIZONTAL;
		llTop.addView(relativeLayout, rlParams);

		/* 在顶端相对布局下再建立一个横向LinearLayout用于存放图片锁和提示性文字 */
		LinearLayout ll = new LinearLayout(mContext);
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title row is centered only in portrait; in landscape it stays at the top-left and
		// later also receives the points.
		if (mIsPortrait)
			llParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		relativeLayout.addView(ll, llParams);

		/* 使用一个图像控件用于显示锁的图标 */
		ImageView ivLock = new ImageView(mContext);
		if (mLockResId != -1) {
			ivLock.setImageResource(mLockResId);
		} else {
			// With no lock resource the image view stays empty and is disabled.
			ivLock.setEnabled(false);
		}
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ivParams.gravity = Gravity.CENTER_VERTICAL;
		if (mIsPortrait)
			ivParams.topMargin = this.dip2px(5);
		else
			ivParams.topMargin = this.dip2px(5);
		ll.addView(ivLock, ivParams);

		/* 使用一个文本控件用于显示提示性文字 */
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText("请输入您的支付密码");
		tvTitle.setTextColor(Color.parseColor("#747384"));
		tvTitle.setTextSize(18f);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.gravity = Gravity.CENTER_VERTICAL;
		tvParams.leftMargin = dip2px(10);
		ivParams.gravity = Gravity.CENTER_VERTICAL;
		if (mIsPortrait)
			tvParams.topMargin = this.dip2px(5);
		else
			tvParams.topMargin = this.dip2px(5);
		ll.addView(tvTitle, tvParams);

		/* 设置关闭按钮 */
		mBtnClose = new Button(mContext);
		if (mCloseSelectorResId != -1) {
			mBtnClose.setBackgroundResource(mCloseSelectorResId);
		} else {
			// The default icon reads display metrics through an Activity, so on this path mContext
			// must be an Activity; any other context makes the cast throw ClassCastException.
			mBtnClose.setBackgroundDrawable(createCloseIcon((Activity)mContext));
		}
		// onClick matches this button by identity before it checks any key label.
		mBtnClose.setOnClickListener(SafekeyboardDialog.this);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				dip2px(30), dip2px(30));
		btnParams.rightMargin = dip2px(5);
		btnParams.topMargin = dip2px(5);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		relativeLayout.addView(mBtnClose, btnParams);
		
		/* 在键盘的顶部背景中再建立一个横向LinearLayout用于存放输入框 */
		LinearLayout linear = new LinearLayout(mContext);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams liParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (mIsPortrait) {
			liParams.topMargin = dip2px(15);
			liParams.bottomMargin = dip2px(15);
		} else {
			liParams.topMargin = dip2px(15);
			liParams.bottomMargin = dip2px(15);
		}
		// Portrait puts the points in their own row under the title. Landscape appends them to the
		// title row, so the top panel stays short.
		if (mIsPortrait) {
			liParams.gravity = Gravity.CENTER_HORIZONTAL;
			llTop.addView(linear, liParams);
		} else {
			liParams.gravity = Gravity.CENTER_VERTICAL;
			ll.addView(linear, liParams);
		}


		/* 依次对每一个输入框进行初始化 */
		for (int i = 0; i < mIvPwdPoint.length; i++) {
			/* 先创建背景RelativeLayout */
			RelativeLayout re = new RelativeLayout(mContext);
			if (mPwdResId != -1) {
				re.setBackgroundResource(mPwdResId);
			} else {
				re.setBackgroundDrawable(createInputBoxBG());
			}
			LinearLayout.LayoutParams reLlParmas = new LinearLayout.LayoutParams(dip2px(30),
					dip2px(30));
			reLlParmas.leftMargin=dip2px(5);
			reLlParmas.rightMargin=dip2px(5);
			linear.addView(re, reLlParmas);
			/* 再在背景控件中建立加密显示的 ImageView */
			mIvPwdPoint[i] = new ImageView(mContext);
			if (mPwdInputResId != -1) {
				mIvPwdPoint[i].setImageResource(mPwdInputResId);
			} else {
				mIvPwdPoint[i].setImageDrawable(createBlackPoint());
			}
			// In change-password mode all six points start visible; the first delete on an empty
			// password hides them (see onClick).
			mIvPwdPoint[i].setVisibility(mChangePwd?View.VISIBLE:View.INVISIBLE);
			RelativeLayout.LayoutParams ivParamsres = new RelativeLayout.LayoutParams(
					dip2px(15), dip2px(15));
			ivParamsres.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			re.addView(mIvPwdPoint[i], ivParamsres);
		}

		/* 建立安全键盘的底部背景*/
		LinearLayout llBottom = new LinearLayout(mContext);
		LinearLayout.LayoutParams llParamsButtom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (mBottomBgResId != -1) {
			llBottom.setBackgroundResource(mBottomBgResId);
		} else {
			llBottom.setBackgroundDrawable(createDialogBGBottom());
		}
		llBottom.setOrientation(LinearLayout.VERTICAL);
		fatherll.addView(llBottom, llParamsButtom);

		/* 设置安全键盘的按键：竖屏4排3列，横屏2排6列 */
		for (int i = 0; mIsPortrait ? i < 4 : i < 2; i++) {
			LinearLayout hline = new LinearLayout(mContext);
			if (i == 0)
				hline.setPadding(dip2px(5), dip2px(5), dip2px(5), dip2px(2));
			else if (mIsPortrait ? i == 3 : i == 1)
				hline.setPadding(dip2px(5), dip2px(2), dip2px(5), dip2px(5));
			else
				hline.setPadding(dip2px(5), dip2px(2), dip2px(5), dip2px(2));
			LinearLayout.LayoutParams hlineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			hlineParams.weight = 1;
			hline.setOrientation(LinearLayout.HORIZONTAL);
			for (int j = 0; mIsPortrait ? j < 3 : j < 6; j++) {
				RelativeLayout ll2=new RelativeLayout(mContext);
				ll2.setPadding(dip2px(5), 0, dip2px(5),0);
				LinearLayout.LayoutParams ll2Params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll2Params.weight=1;
				hline.addView(ll2,ll2Params);
				// mButtonId counts across all rows and becomes the view id, so keys are numbered
				// 0–11 in row order. The confirm key comes last in both layouts and so sits at
				// index 11, where setPwdPoint looks for it.
				mBtnPwdKey[mButtonId] = new Button(mContext);
				mBtnPwdKey[mButtonId].setId(mButtonId);
				mBtnPwdKey[mButtonId].setOnClickListener(SafekeyboardDialog.this);
				RelativeLayout.LayoutParams btnParam= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				// Delete sits at the bottom-left in portrait (row 3, column 0) and at the
				// top-right in landscape (row 0, column 5).
				if ( mIsPortrait ? i == 3 && j == 0 :  i == 0 && j == 5 ) {
					mBtnPwdKey[mButtonId].setText("删除");
					mBtnPwdKey[mButtonId].setTextSize(20);
					if (mDelKeyColorSelectorResId!=-1){
						mBtnPwdKey[mButtonId].setTextColor(mContext.getResources().getColorStateList(mDelKeyColorSelectorResId));
					}else{
						mBtnPwdKey[mButtonId].setTextColor(createGrayButtonTextSelector());
					}
					if (mDelKeySelectorResId != -1) {
						mBtnPwdKey[mButtonId].setBackgroundResource(mDelKeySelectorResId);
					} else {
						mBtnPwdKey[mButtonId].setBackgroundDrawable(createGrayButtonSelector());;
					}
				} else if (mIsPortrait ? i == 3 && j == 2 : i == 1 && j == 5 ) {
					mBtnPwdKey[mButtonId].setText("确认");
					mBtnPwdKey[mButtonId].setTextSize(20);
					mBtnPwdKey[mButtonId].setTextColor(Color.WHITE);
					// Confirm starts disabled; setPwdPoint enables it only once six digits are
					// entered.
					mBtnPwdKey[mButtonId].setEnabled(false);
					if (mOkKeySelectorResId != -1) {
						mBtnPwdKey[mButtonId].setBackgroundResource(mOkKeySelectorResId);
					} else {
						mBtnPwdKey[mButtonId].setBackgroundDrawable(createBlueButtonSelector());
					}
				} else {
					// The label is the digit itself, and onClick appends this text to the
					// password, so the entered digit is exactly the one shown.
					mBtnPwdKey[mButtonId].setText(mNumbers[i][j]+"");
					mBtnPwdKey[mButtonId].setTextSize(20);
					if (mNumberKeyColorSelectorResId!=-1){
						mBtnPwdKey[mButtonId].setTextColor(mContext.getResources().getColorStateList(mNumberKeyColorSelectorResId));
					}else{
						mBtnPwdKey[mButtonId].setTextColor(createGrayButtonTextSelector());
					}
					if (mNumberKeySelectorResId != -1) {
						mBtnPwdKey[mButtonId].setBackgroundResource(mNumberKeySelectorResId);
					} else {
						mBtnPwdKey[mButtonId].setBackgroundDrawable(createGrayButtonSelector());
					}
				}
				// -1 equals RelativeLayout.TRUE, which centers the key in its cell.
				btnParam.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
				ll2.addView(mBtnPwdKey[mButtonId],btnParam);
				mButtonId++;
			}
			llBottom.addView(hline, hlineParams);
		}
		setContentView(fatherll);
	}

	/*
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive input. Example: 15 dp at
		// density 2.0 gives 30.5, cast to 30; at density 1.5 it gives 23.0, cast to 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/*
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 */
	public int px2dip(float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// The inverse of dip2px, with the same rounding: 45 px at density 1.5 gives 30.5, cast to
		// 30.
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * 根据手机的字体缩放从 px(像素) 转换为 sp
	 * @param pxValue
	 * @return
	 */
	public int px2sp(float pxValue) {
	    // Uses scaledDensity, which includes the user's font-size setting, instead of plain
	    // density.
	    final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
	    return (int) (pxValue / fontScale + 0.5f);
	}
	
	/**
	 * 根据手机的字体缩放从 sp 转换为像素(px)
	 * @param spValue
	 * @return
	 */
	public int sp2px(float spValue) {
	    final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
	    // Same rounding as the other converters: 14 sp at a scaledDensity of 2.0 gives 28.5, cast
	    // to 28.
	    return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 触摸监听器，消费所有触摸事件
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning true reports every event as handled, so a view given this listener gets no
		// further touch handling.
		return true;
	}

	/**
	 * 对话框取消操作的方法覆盖，加入了回调接口对象的调用
	 */
	@Override
	public void cancel() {
		// The callback runs after the base cancel, so setPasswordCallback must have been called
		// before the dialog can be cancelled.
		super.cancel();
		mCallback.onCancel();
	}

	/**
	 * 对话框中各个部件的点击监听器
	 */
	public void onClick(View v) {
		Button btn = (Button) v;
		// The close button is matched first by identity, because it carries no text. It dismisses
		// rather than cancels and then reports the cancel itself.
		if (v == mBtnClose) {
			dismiss();
			mCallback.onCancel();
		} else if (btn.getText().toString().equals("确认")) {
			// Only the NativeJni.encrypt output and the digit count reach the callback; the plain
			// digit field is set to null before the dismiss.
			String passEntry = NativeJni.encrypt(mPassword);
			mCallback.onPasswordEncryptFinish(passEntry,mPassword.length());
			mPassword = null;
			dismiss();
		} else if (btn.getText().toString().equals("删除")) {
			// In change-password mode the six points start shown while mPassword is empty. The
			// first delete only hides them and clears mIsFirst; later deletes remove the last
			// digit.
			if (mIsFirst&&mChangePwd&&mPassword.length() == 0){
				setPwdPoint(0);
				mIsFirst=false;
			}else if (mPassword.length() > 0) {
				mPassword = mPassword.substring(0, mPassword.length() - 1);
				setPwdPoint(mPassword.length());
			}
		} else {
			// Digits beyond six are ignored. Example: after "12345", pressing 6 gives "123456",
			// shows all points and enables confirm; a further digit changes nothing.
			if (mPassword.length() < mIvPwdPoint.length) {
				mPassword += btn.getText().toString();
				setPwdPoint(mPassword.length());
			}
		}
	}

	/**
	 * 显示前 which 个加密输入点，输满后确认按钮可用
	 * 
	 */
	private void setPwdPoint(int which) {
		// Shows points 0 to which-1 and hides the rest; a which of 0 hides them all.
		for (int i = 0; i < mIvPwdPoint.length; i++) {
			if (i < which)
				mIvPwdPoint[i].setVisibility(View.VISIBLE);
			else
				mIvPwdPoint[i].setVisibility(View.INVISIBLE);
		}

		// Confirm is enabled exactly when the sixth point is visible, that is when which is 6 or
		// more. The last slot of mBtnPwdKey holds the confirm key in both layouts.
		if (mIvPwdPoint[mIvPwdPoint.length - 1].getVisibility() == View.VISIBLE)
			mBtnPwdKey[mBtnPwdKey.length - 1]
					.setEnabled(true);
		else
			mBtnPwdKey[mBtnPwdKey.length - 1]
					.setEnabled(false);
	}
	/**
	 * 设置锁的图形资源
	 * @param lockResId
	 */
	public void setLock(int lockResId){
		// Like the other style setters, this only records the id. initView reads it during
		// onCreate, so call it before the dialog is first shown.
		mLockResId = lockResId;
	}
	/**
	 * 设置键盘背景资源
	 * @param topBgResId
	 * @param bottomBgResId
	 */
	public void setBg(int topBgResId,int bottomBgResId){
		// Passing -1 for either panel keeps that panel's generated background.
		mTopBgResId = topBgResId;
		mBottomBgResId = bottomBgResId;
	}
	/**
	 * 设置键盘样式
	 * @param numberKeySelectorResId
	 * @param delKeySelectorResId
	 * @param okKeySelectorResId
	 */
	public void setKeySelector(int numberKeySelectorResId,int delKeySelectorResId,int okKeySelectorResId){
		// -1 for any argument keeps that key's generated gray or blue selector.
		mNumberKeySelectorResId = numberKeySelectorResId;
		mDelKeySelectorResId = delKeySelectorResId;
		mOkKeySelectorResId = okKeySelectorResId;
	}
	/**
	 * 设置键盘文字色值资源列表Id
	 * @param numberKeyColorSelectorResId
	 * @param delKeyColorSelectorResId
	 * @param okKeyColorSelectorResId
	 */
	public void setKeyColorSelector(int numberKeyColorSelectorResId,int delKeyColorSelectorResId,int okKeyColorSelectorResId){
		mNumberKeyColorSelectorResId = numberKeyColorSelectorResId;
		mDelKeyColorSelectorResId = delKeyColorSelectorResId;
		mOkKeyColorSelectorResId = okKeyColorSelectorResId;
	}
	/**
	 * 设置密码样式
	 * @param pwdResId
	 * @param pwdInputResId
	 */
	public void setPwdBg(int pwdResId,int pwdInputResId){
		// The first id styles each point's box and the second the dot inside it.
		mPwdResId = pwdResId;
		mPwdInputResId = pwdInputResId;
	}
	/**
	 * 设置取消按钮样式
	 * @param closeSelectorResId
	 */
	public void setCloseSelectorBg(int closeSelectorResId){
		mCloseSelectorResId = closeSelectorResId;
	}
	/**
	 * 设置密码回调，返回加密后的密码字符串
	 * @param callback
	 */
	public void setPasswordCallback(OnPasswordCallback callback){
		// cancel, the close button and confirm all call through this object, so set it before the
		// dialog is shown.
		mCallback = callback;
	}

	
	/**
	 * 加密后数据的输出监听器，当点击确认按钮后对密码进行加密运算，并将结果交给调用方。
	 * 
	 */
	public interface OnPasswordCallback {
		/**
		 * Receives the encrypted string and the number of digits entered; the dialog dismisses
		 * itself right after this call.
		 */
		public void onPasswordEncryptFinish(String s,int length);
		public void onCancel();
	}
	
	/*以下为对话框默认样式的构建逻辑*/
	private LayerDrawable createDialogBGTop() {
		GradientDrawable[] gradient = new GradientDrawable[2];
		gradient[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xffb3b3c3, 0xffa2a2b2 });
		gradient[0].setShape(GradientDrawable.RECTANGLE);
		gradient[0].setGradientRadius(RADIUS);
		gradient[0].setCornerRadii(RADII_ROUND_TOP);
		gradient[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xfffafafa, 0xffededef });
		gradient[1].setShape(GradientDrawable.RECTANGLE);
		gradient[1].setGradientRadius(RADIUS);
		gradient[1].setCornerRadii(RADII_ROUND_TOP);
		LayerDrawable layerdrw = new LayerDrawable(gradient);
		// Layer 0 is a darker border. Layer 1 is inset 1 px on the left, top and right but not at
		// the bottom, so the border shows on three sides and the panel joins the lower one.
		layerdrw.setLayerInset(1, 1, 1, 1, 0);
		return layerdrw;
	}

	private LayerDrawable createDialogBGBottom() {
		GradientDrawable[] gradient = new GradientDrawable[2];
		gradient[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xff747384, 0xff5a596c });
		gradient[0].setShape(GradientDrawable.RECTANGLE);
		gradient[0].setGradientRadius(RADIUS);
		gradient[0].setCornerRadii(RADII_ROUND_BOTTOM);
		gradient[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xff9f9eab, 0xff9f9eab });
		gradient[1].setShape(GradientDrawable.RECTANGLE);
		gradient[1].setGradientRadius(RADIUS);
		gradient[1].setCornerRadii(RADII_ROUND_BOTTOM);
		LayerDrawable layerdrw = new LayerDrawable(gradient);
		// The inner fill is inset 1 px on all sides, which leaves a 1 px border from layer 0.
		layerdrw.setLayerInset(1, 1, 1, 1, 1);
		return layerdrw;
	}

	private StateListDrawable createCloseIcon(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = dm.densityDpi;
		// The embedded PNG bytes are decoded at the display's density, so the icon scales with the
		// screen.
		BitmapDrawable normal = new BitmapDrawable(BitmapFactory
				.decodeByteArray(PngCloseNormal.PNG, 0, PngCloseNormal.PNG.length,opts));
		BitmapDrawable press = new BitmapDrawable(BitmapFactory
				.decodeByteArray(PngClosePress.PNG, 0, PngClosePress.PNG.length,opts));
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so pressed is listed before
		// enabled.
		states.addState(new int[] { android.R.attr.state_pressed }, press);
		states.addState(new int[] { android.R.attr.state_enabled }, normal);
		return states;
	}

	private LayerDrawable createInputBoxBG() {
		GradientDrawable[] gradient = new GradientDrawable[3];
		gradient[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xffb3b3c3, 0xffa2a2b2 });
		gradient[0].setShape(GradientDrawable.RECTANGLE);
		gradient[0].setGradientRadius(RADIUS);
		gradient[0].setCornerRadii(RADII_ROUND);
		gradient[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xffdedee2, 0xfff5f5f6 });
		gradient[1].setShape(GradientDrawable.RECTANGLE);
		gradient[1].setGradientRadius(RADIUS);
		gradient[1].setCornerRadii(RADII_ROUND);
		gradient[2] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xffffffff, 0xffffffff });
		gradient[2].setShape(GradientDrawable.RECTANGLE);
		gradient[2].setGradientRadius(RADIUS);
		gradient[2].setCornerRadii(RADII_ROUND);
		LayerDrawable layerdrw = new LayerDrawable(gradient);
		layerdrw.setLayerInset(1, 1, 1, 1, 1);
		// Three layers: a border, a light gradient inset 1 px, and a white face inset more at the
		// top (6 px) than at the sides (3 px). That leaves a thicker shaded strip along the top
		// edge.
		layerdrw.setLayerInset(2, 3, 6, 3, 3);
		return layerdrw;
	}

	private GradientDrawable createBlackPoint() {
		GradientDrawable gradient1 = new GradientDrawable();
		gradient1 = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
				0xff444444, 0xff444444 });
		// Both gradient stops are equal, so this draws one flat color as an oval, used as the
		// filled password point.
		gradient1.setShape(GradientDrawable.OVAL);
		return gradient1;
	}

	/**
	 * colors[0] is the border, and colors[which] and colors[which + 1] are the two inner fills;
	 * for BTN_PRESS in grayColor that means rows 3 and 4. The face is inset 2 px at the sides, 4
	 * px at the top and 3 px at the bottom, so the middle layer shows as a highlight band.
	 */
	private static LayerDrawable createButtonBG(int[][] colors, int which) {
		GradientDrawable[] gradient = new GradientDrawable[3];
		gradient[0] = new GradientDrawable(Orientation.TOP_BOTTOM, colors[0]);
		gradient[0].setShape(GradientDrawable.RECTANGLE);
		gradient[0].setGradientRadius(RADIUS);
		gradient[0].setCornerRadii(RADII_ROUND);
		gradient[1] = new GradientDrawable(Orientation.TOP_BOTTOM, colors[which]);
		gradient[1].setShape(GradientDrawable.RECTANGLE);
		gradient[1].setGradientRadius(RADIUS);
		gradient[1].setCornerRadii(RADII_ROUND);
		gradient[2] = new GradientDrawable(Orientation.TOP_BOTTOM,
				colors[which + 1]);
		gradient[2].setShape(GradientDrawable.RECTANGLE);
		gradient[2].setGradientRadius(RADIUS);
		gradient[2].setCornerRadii(RADII_ROUND);
		LayerDrawable layerdrw = new LayerDrawable(gradient);
		layerdrw.setLayerInset(1, 1, 1, 1, 1);
		layerdrw.setLayerInset(2, 2, 4, 2, 3);
		return layerdrw;
	}

	private static ColorStateList createGrayButtonTextSelector() {
		// Pressed gives white text; enabled and disabled both use the same gray, so the three
		// entries resolve to two colors.
		ColorStateList colorS = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled } }, new int[] {
				0xffffffff, 0xff747384, 0xff747384 });
		return colorS;
	}

	private static StateListDrawable createGrayButtonSelector() {
		StateListDrawable states = new StateListDrawable();
		// The order matters: pressed first, then enabled, then disabled (no state_enabled), so a
		// pressed key shows the pressed look.
		states.addState(new int[] { android.R.attr.state_pressed },
				createButtonBG(grayColor, BTN_PRESS));
		states.addState(new int[] { android.R.attr.state_enabled },
				createButtonBG(grayColor, BTN_NORMAL));
		states.addState(new int[] { -android.R.attr.state_enabled },
				createButtonBG(grayColor, BTN_DISABLE));
		return states;
	}

	private static StateListDrawable createBlueButtonSelector() {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed },
				createButtonBG(blueColor, BTN_PRESS));
		states.addState(new int[] { android.R.attr.state_enabled },
				createButtonBG(blueColor, BTN_NORMAL));
		// The disabled state uses the gray table, so confirm looks like the other gray keys until
		// six digits are entered.
		states.addState(new int[] { -android.R.attr.state_enabled },
				createButtonBG(grayColor, BTN_DISABLE));
		return states;
	}

}
