package cn.pp.keyboard;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pp.pwdkeyboard.KeyboardListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 密码键盘
 */
public class PasswordKeyboard implements
		View.OnClickListener {

	private final String emptyText = "";
	private final String mapKey = "key";

	private static final float gradientRadius = (float) (Math.sqrt(2) * 60);

	// 按钮样式数据定义
	private static final float[] cornerRadiiAll = { 10, 10, 10, 10, 10, 10, 10,
			10 };
	private static final float[] topCornerRadii = { 10, 10, 10, 10, 0, 0, 0, 0 };
	private static final float[] bottomCornerRadii = { 0, 0, 0, 0, 10, 10, 10,
			10 };

	private static final int[][] digitColors = {
			{ 0xff747384, 0xff5a596c },
			{ 0xffffffff, 0xffc9c8cf },
			{ 0xffececee, 0xffd5d5da },
			{ 0xff9f9eaa, 0xff828192 },
			{ 0xff757485, 0xff9695a3 },
			{ 0xffececee, 0xffededef },
			{ 0xffd4d4d9, 0xffececee } };

	private static final int[][] actionColors = {
			{ 0xff338cca, 0xff0463a6 },
			{ 0xffb0e2fb, 0xff0581c1 },
			{ 0xff54bef4, 0xff038bd1 },
			{ 0xff86c7e9, 0xff1b8fcb },
			{ 0xff028ad1, 0xff56bff5 } };

	public static int dipToPx(Activity activity, float paramFloat) {
		return (int) (0.5F + paramFloat
				* activity.getResources().getDisplayMetrics().density);
	}

	private static LayerDrawable buildKeyDrawable(int[][] paramArrayOfInt,
			int paramInt) {
		GradientDrawable[] arrayOfGradientDrawable = new GradientDrawable[3];
		GradientDrawable localGradientDrawable = new GradientDrawable(
				Orientation.TOP_BOTTOM, paramArrayOfInt[0]);
		localGradientDrawable.setShape(0);
		localGradientDrawable.setGradientRadius(gradientRadius);
		localGradientDrawable.setCornerRadii(cornerRadiiAll);
		arrayOfGradientDrawable[0] = localGradientDrawable;
		GradientDrawable localGradientDrawable2 = new GradientDrawable(
				Orientation.TOP_BOTTOM, paramArrayOfInt[paramInt]);
		localGradientDrawable2.setShape(0);
		localGradientDrawable2.setGradientRadius(gradientRadius);
		localGradientDrawable2.setCornerRadii(cornerRadiiAll);
		arrayOfGradientDrawable[1] = localGradientDrawable2;
		GradientDrawable localGradientDrawable3 = new GradientDrawable(
				Orientation.TOP_BOTTOM, paramArrayOfInt[(paramInt + 1)]);
		localGradientDrawable3.setShape(0);
		localGradientDrawable3.setGradientRadius(gradientRadius);
		localGradientDrawable3.setCornerRadii(cornerRadiiAll);
		arrayOfGradientDrawable[2] = localGradientDrawable3;
		LayerDrawable localLayerDrawable = new LayerDrawable(
				arrayOfGradientDrawable);
		localLayerDrawable.setLayerInset(1, 1, 1, 1, 1);
		localLayerDrawable.setLayerInset(2, 2, 4, 2, 3);
		return localLayerDrawable;
	}

	private static ColorStateList digitTextColors() {
		return new ColorStateList(new int[][] {
				{ android.R.attr.state_pressed }, { android.R.attr.state_enabled },
				{ -android.R.attr.state_enabled } }, new int[] { -1, -9145468,
				-9145468 });
	}

	private static ColorStateList actionTextColors() {
		return new ColorStateList(new int[][] {
				{ android.R.attr.state_pressed }, { android.R.attr.state_enabled },
				{ -android.R.attr.state_enabled } }, new int[] { -1, -1, -3684659 });
	}

	private static StateListDrawable digitBackground() {
		StateListDrawable localStateListDrawable = new StateListDrawable();
		localStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				buildKeyDrawable(digitColors, 3));
		localStateListDrawable.addState(new int[] { android.R.attr.state_enabled },
				buildKeyDrawable(digitColors, 1));
		localStateListDrawable.addState(new int[] { -android.R.attr.state_enabled },
				buildKeyDrawable(digitColors, 5));
		return localStateListDrawable;
	}

	private static StateListDrawable actionBackground() {
		StateListDrawable localStateListDrawable = new StateListDrawable();
		localStateListDrawable
				.addState(new int[] { android.R.attr.state_pressed },
						buildKeyDrawable(actionColors, 3));
		localStateListDrawable
				.addState(new int[] { android.R.attr.state_enabled },
						buildKeyDrawable(actionColors, 1));
		localStateListDrawable
				.addState(new int[] { -android.R.attr.state_enabled },
						buildKeyDrawable(digitColors, 5));
		return localStateListDrawable;
	}

	private static LayerDrawable dotBackground() {
		
		int[] arrayOfInt1 = { -5000253, -6118734 };
		int[] arrayOfInt2 = { -2171166, -657930 };
		int[] arrayOfInt3 = { -1, -1 };
		GradientDrawable[] arrayOfGradientDrawable = new GradientDrawable[3];
		GradientDrawable localGradientDrawable1 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt1);
		localGradientDrawable1.setShape(0);
		localGradientDrawable1.setGradientRadius(gradientRadius);
		localGradientDrawable1.setCornerRadii(cornerRadiiAll);
		arrayOfGradientDrawable[0] = localGradientDrawable1;
		GradientDrawable localGradientDrawable2 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt2);
		localGradientDrawable2.setShape(0);
		localGradientDrawable2.setGradientRadius(gradientRadius);
		localGradientDrawable2.setCornerRadii(cornerRadiiAll);
		arrayOfGradientDrawable[1] = localGradientDrawable2;
		GradientDrawable localGradientDrawable3 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt3);
		localGradientDrawable3.setShape(0);
		localGradientDrawable3.setGradientRadius(gradientRadius);
		localGradientDrawable3.setCornerRadii(cornerRadiiAll);
		arrayOfGradientDrawable[2] = localGradientDrawable3;
		LayerDrawable localLayerDrawable = new LayerDrawable(
				arrayOfGradientDrawable);
		localLayerDrawable.setLayerInset(1, 1, 1, 1, 1);
		localLayerDrawable.setLayerInset(2, 3, 6, 3, 3);

		return localLayerDrawable;
	}

	private static LayerDrawable panelBackground() {
		int[] arrayOfInt1 = { -5000253, -6118734 };
		int[] arrayOfInt2 = { -328966, -1184273 };
		GradientDrawable[] arrayOfGradientDrawable = new GradientDrawable[2];

		GradientDrawable localGradientDrawable1 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt1);
		localGradientDrawable1.setShape(0);
		localGradientDrawable1.setGradientRadius(gradientRadius);
		localGradientDrawable1.setCornerRadii(topCornerRadii);
		arrayOfGradientDrawable[0] = localGradientDrawable1;
		GradientDrawable localGradientDrawable2 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt2);
		localGradientDrawable2.setShape(0);
		localGradientDrawable2.setGradientRadius(gradientRadius);
		localGradientDrawable2.setCornerRadii(topCornerRadii);
		arrayOfGradientDrawable[1] = localGradientDrawable2;
		LayerDrawable localLayerDrawable = new LayerDrawable(
				arrayOfGradientDrawable);
		localLayerDrawable.setLayerInset(1, 1, 1, 1, 0);
		return localLayerDrawable;
	}

	/**
	 * 返回按键区域的背景
	 */
	private static LayerDrawable containerBackground() {
		int[] arrayOfInt1 = { -9145468, -10856084 };
		int[] arrayOfInt2 = { -6316373, -6316373 };
		GradientDrawable[] arrayOfGradientDrawable = new GradientDrawable[2];

		GradientDrawable localGradientDrawable1 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt1);
		localGradientDrawable1.setShape(0);
		localGradientDrawable1.setGradientRadius(gradientRadius);
		localGradientDrawable1.setCornerRadii(bottomCornerRadii);
		arrayOfGradientDrawable[0] = localGradientDrawable1;

		GradientDrawable localGradientDrawable2 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt2);
		localGradientDrawable2.setShape(0);
		localGradientDrawable2.setGradientRadius(gradientRadius);
		localGradientDrawable2.setCornerRadii(bottomCornerRadii);
		arrayOfGradientDrawable[1] = localGradientDrawable2;

		LayerDrawable localLayerDrawable = new LayerDrawable(
				arrayOfGradientDrawable);
		localLayerDrawable.setLayerInset(1, 1, 1, 1, 1);

		return localLayerDrawable;
	}

	/**
	 * 返回深灰色的圆形背景
	 */
	public GradientDrawable ovalBackground() {
		GradientDrawable localGradientDrawable = new GradientDrawable();
		int[] arrayOfInt1 = { 0xFF444444, 0xFF444444 };
		GradientDrawable localGradientDrawable1 = new GradientDrawable(
				Orientation.TOP_BOTTOM, arrayOfInt1);
		localGradientDrawable1.setShape(GradientDrawable.OVAL);
		localGradientDrawable = localGradientDrawable1;
		return localGradientDrawable;
	}

	private StateListDrawable backspaceDrawable(Activity activity) {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(localDisplayMetrics);
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inTargetDensity = localDisplayMetrics.densityDpi;
		
		BitmapDrawable localBitmapDrawable1 = new BitmapDrawable(BitmapFactory.decodeByteArray(BackspaceIconEnabled.data, 0, BackspaceIconEnabled.data.length, localOptions));
		BitmapDrawable localBitmapDrawable2 = new BitmapDrawable(BitmapFactory.decodeByteArray(BackspaceIconPressed.data, 0, BackspaceIconPressed.data.length, localOptions));
		StateListDrawable localStateListDrawable = new StateListDrawable();
		localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, localBitmapDrawable2);
		localStateListDrawable.addState(new int[] { android.R.attr.state_enabled }, localBitmapDrawable1);
		return localStateListDrawable;
	}

	// 静态成员
	private static PasswordKeyboard instance = null;
	private Button digitButton1;
	private Button digitButton2;
	private Button digitButton3;
	private Button digitButton4;
	private Button digitButton5;
	private Button digitButton6;
	private Button digitButton7;
	private Button digitButton8;
	private Button digitButton9;
	private Button digitButton0;

	private Button clearButton;
	public Button confirmButton;
	public ImageView[] pinDots = new ImageView[6];

	private ImageView backspaceIcon;
	public KeyboardListener listener = null;

	public PasswordKeyboard() {

	}

	public static PasswordKeyboard getInstance() {
		if (instance == null) {
			instance = new PasswordKeyboard();
		}

		return instance;
	}

	public LinearLayout createKeyboard(Activity activity, boolean isTablet) {
		createKeyButtons(activity, isTablet);
		createPinDots(activity, isTablet);

		LinearLayout localLinearLayout = new LinearLayout(activity);
		localLinearLayout
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout localObject1 = isTablet ? buildWideRowLayout(activity)
				: buildNarrowRowLayout(activity);
		localLinearLayout.addView(localObject1);
		LinearLayout localObject2 = isTablet ? buildWideGridLayout(activity)
				: buildNarrowGridLayout(activity);
		localLinearLayout.addView(localObject2);
		return localLinearLayout;
	}

	private RelativeLayout buildWideRowLayout(Activity activity) {
		
		int i = dipToPx(activity, 5.0F);
		int j = dipToPx(activity, 3.0F);
		RelativeLayout localRelativeLayout = new RelativeLayout(activity);

		localRelativeLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						dipToPx(activity, 420.0F) + j * 2 * 7,
						dipToPx(activity, 60.0F)));
		localRelativeLayout.setBackgroundDrawable(panelBackground());
		localRelativeLayout.setPadding(i, i, i, i);
		LinearLayout localLinearLayout1 = new LinearLayout(activity);
		localLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		localLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout1.setGravity(Gravity.CENTER_VERTICAL);

		localLinearLayout1.addView(createLabel(activity, emptyText, -2));

		// 创建存放点的Layout
		LinearLayout localLinearLayout2 = new LinearLayout(activity);
		localLinearLayout2
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		// 添加点
		localLinearLayout2.addView(pinDots[0]);
		localLinearLayout2.addView(pinDots[1]);
		localLinearLayout2.addView(pinDots[2]);
		localLinearLayout2.addView(pinDots[3]);
		localLinearLayout2.addView(pinDots[4]);
		localLinearLayout2.addView(pinDots[5]);
		localLinearLayout1.addView(localLinearLayout2);
		localRelativeLayout.addView(localLinearLayout1);
		// 创建删除按钮图标
		backspaceIcon = new ImageView(activity);
		backspaceIcon.setId(0x10000004);
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
				dipToPx(activity, 30.0F), dipToPx(activity, 30.0F));
		localLayoutParams2.addRule(11);
		backspaceIcon.setLayoutParams(localLayoutParams2);
		backspaceIcon.setBackgroundDrawable(backspaceDrawable(activity));
		backspaceIcon.setOnClickListener(this);
		localRelativeLayout.addView(backspaceIcon);
		return localRelativeLayout;
	}

	private LinearLayout buildWideGridLayout(Activity activity) {
		int j = dipToPx(activity, 3.0F);

		LinearLayout localLinearLayout1 = new LinearLayout(activity);
		localLinearLayout1
				.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(
						activity, 420.0F) + j * 2 * 7, dipToPx(activity, 90.0F)
						+ j * 2 * 3));
		localLinearLayout1.setOrientation(LinearLayout.VERTICAL);
		localLinearLayout1.setBackgroundDrawable(containerBackground());
		localLinearLayout1.setPadding(j, j, j, j);
		LinearLayout localLinearLayout2 = new LinearLayout(activity);
		localLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout2
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout2.addView(digitButton1);
		localLinearLayout2.addView(digitButton2);
		localLinearLayout2.addView(digitButton3);
		localLinearLayout2.addView(digitButton4);
		localLinearLayout2.addView(digitButton5);
		localLinearLayout2.addView(clearButton);
		localLinearLayout1.addView(localLinearLayout2);
		LinearLayout localLinearLayout3 = new LinearLayout(activity);
		localLinearLayout3.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout3
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout3.addView(digitButton7);
		localLinearLayout3.addView(digitButton8);
		localLinearLayout3.addView(digitButton9);
		localLinearLayout3.addView(digitButton6);
		localLinearLayout3.addView(digitButton0);
		localLinearLayout3.addView(confirmButton);
		localLinearLayout1.addView(localLinearLayout3);
		return localLinearLayout1;
	}

	private RelativeLayout buildNarrowRowLayout(Activity activity) {
		int i = dipToPx(activity, 5.0F);
		int j = dipToPx(activity, 3.0F);
		RelativeLayout localRelativeLayout = new RelativeLayout(activity);
		localRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
				dipToPx(activity, 270.0F) + j * 2 * 4, dipToPx(activity, 100.0F)));
		localRelativeLayout.setBackgroundDrawable(panelBackground());
		localRelativeLayout.setPadding(i, i, i, i);
		LinearLayout localLinearLayout1 = new LinearLayout(activity);
		localLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		localLinearLayout1.setOrientation(LinearLayout.VERTICAL);
		localLinearLayout1.addView(createLabel(activity, emptyText, -1));

		LinearLayout localLinearLayout2 = new LinearLayout(activity);
		localLinearLayout2
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		localLinearLayout2.addView(pinDots[0]);
		localLinearLayout2.addView(pinDots[1]);
		localLinearLayout2.addView(pinDots[2]);
		localLinearLayout2.addView(pinDots[3]);
		localLinearLayout2.addView(pinDots[4]);
		localLinearLayout2.addView(pinDots[5]);
		localLinearLayout1.addView(localLinearLayout2);
		localRelativeLayout.addView(localLinearLayout1);
		backspaceIcon = new ImageView(activity);
		backspaceIcon.setId(0x10000004);
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
				dipToPx(activity, 30.0F), dipToPx(activity, 30.0F));
		localLayoutParams2.addRule(11);
		backspaceIcon.setLayoutParams(localLayoutParams2);
		backspaceIcon.setBackgroundDrawable(backspaceDrawable(activity));
		backspaceIcon.setOnClickListener(this);
		localRelativeLayout.addView(backspaceIcon);
		return localRelativeLayout;
	}

	private LinearLayout buildNarrowGridLayout(Activity activity) {
		int j = dipToPx(activity, 3.0F);
		LinearLayout localLinearLayout1 = new LinearLayout(activity);
		localLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
				dipToPx(activity, 270.0F) + j * 2 * 4, dipToPx(activity, 180.0F)
						+ j * 2 * 5));
		localLinearLayout1.setOrientation(LinearLayout.VERTICAL);
		localLinearLayout1.setBackgroundDrawable(containerBackground());
		localLinearLayout1.setPadding(j, j, j, j);
		LinearLayout localLinearLayout2 = new LinearLayout(activity);
		localLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout2
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout2.addView(digitButton1);
		localLinearLayout2.addView(digitButton2);
		localLinearLayout2.addView(digitButton3);
		localLinearLayout1.addView(localLinearLayout2);
		LinearLayout localLinearLayout3 = new LinearLayout(activity);
		localLinearLayout3.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout3
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout3.addView(digitButton4);
		localLinearLayout3.addView(digitButton5);
		localLinearLayout3.addView(digitButton6);
		localLinearLayout1.addView(localLinearLayout3);
		LinearLayout localLinearLayout4 = new LinearLayout(activity);
		localLinearLayout4.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout4
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout4.addView(digitButton7);
		localLinearLayout4.addView(digitButton8);
		localLinearLayout4.addView(digitButton9);
		localLinearLayout1.addView(localLinearLayout4);
		LinearLayout localLinearLayout5 = new LinearLayout(activity);
		localLinearLayout5.setOrientation(LinearLayout.HORIZONTAL);
		localLinearLayout5
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		localLinearLayout5.addView(clearButton);
		localLinearLayout5.addView(digitButton0);
		localLinearLayout5.addView(confirmButton);
		localLinearLayout1.addView(localLinearLayout5);
		return localLinearLayout1;
	}

	/**
	 * 创建标签
	 */
	private TextView createLabel(Activity activity, String paramString,
			int paramInt) {
		TextView localTextView = new TextView(activity);
		localTextView.setLayoutParams(new LinearLayout.LayoutParams(paramInt, LinearLayout.LayoutParams.WRAP_CONTENT));
		localTextView.setPadding(0, dipToPx(activity, 10.0F), 0,
				dipToPx(activity, 10.0F));
		localTextView.setText(paramString);
		localTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		localTextView.setTextColor(-9145468);
		localTextView.setGravity(Gravity.CENTER);
		return localTextView;
	}

	private void createPinDots(Activity activity, boolean inDots) {

		pinDots[0] = createPinDot(activity, inDots);
		pinDots[1] = createPinDot(activity, inDots);
		pinDots[2] = createPinDot(activity, inDots);
		pinDots[3] = createPinDot(activity, inDots);
		pinDots[4] = createPinDot(activity, inDots);
		pinDots[5] = createPinDot(activity, inDots);
	}

	private ImageView createPinDot(Activity activity, boolean inDots) {
		int j = dipToPx(activity, 8.0F);
		ImageView localImageView = new ImageView(activity);

		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				dipToPx(activity, 34.0F), dipToPx(activity, 34.0F));
		// 设置方框图片与框边的距离
		if (inDots) {
			int k = dipToPx(activity, 3.0F);
			localLayoutParams.setMargins(k, k, k, k);
		} else {
			int k = dipToPx(activity, 7.0F);
			localLayoutParams.setMargins(k, k, k, k);
		}
		localImageView.setLayoutParams(localLayoutParams);
		// 设置方框背景
		localImageView.setBackgroundDrawable(dotBackground());
		localImageView.setScaleType(ScaleType.FIT_XY);
		localImageView.setPadding(j, j, j, j);
		return localImageView;
	}

	private void createKeyButtons(Activity activity, boolean inDots) {

		ArrayList localArrayList = shuffledDigits();
		digitButton0 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(0)).get(this.mapKey).toString(), true);
		digitButton1 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(1)).get(this.mapKey).toString(), true);
		digitButton2 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(2)).get(this.mapKey).toString(), true);
		digitButton3 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(3)).get(this.mapKey).toString(), true);
		digitButton4 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(4)).get(this.mapKey).toString(), true);
		digitButton5 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(5)).get(this.mapKey).toString(), true);
		digitButton6 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(6)).get(this.mapKey).toString(), true);
		digitButton7 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(7)).get(this.mapKey).toString(), true);
		digitButton8 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(8)).get(this.mapKey).toString(), true);
		digitButton9 = createKeyButton(activity, inDots, true, ((Map) localArrayList
				.get(9)).get(this.mapKey).toString(), true);
		clearButton = createKeyButton(activity, inDots, true, this.emptyText,
				false);

		confirmButton = createKeyButton(activity, inDots, false, this.emptyText,
				false);
		clearButton.setId(0x10000001);
		confirmButton.setId(0x10000002);
	}

	private Button createKeyButton(Activity activity, boolean inDots,
			boolean digitBackground, String numberStr, boolean large) {
		int i = dipToPx(activity, 3.0F);
		int j = dipToPx(activity, 1.0F);
		Button localButton = new Button(activity);
		LinearLayout.LayoutParams localLayoutParams;
		if (inDots) {
			localLayoutParams = new LinearLayout.LayoutParams(
					dipToPx(activity, 70.0F), dipToPx(activity, 45.0F));
		} else {
			localLayoutParams = new LinearLayout.LayoutParams(
					dipToPx(activity, 90.0F), dipToPx(activity, 45.0F));
		}
		localLayoutParams.setMargins(i, i, i, i);
		localButton.setGravity(Gravity.CENTER);
		localButton.setPadding(j, j, j, j);
		localButton.setLayoutParams(localLayoutParams);
		if (digitBackground) {
			localButton.setTextColor(digitTextColors());
			localButton.setBackgroundDrawable(digitBackground());
		} else {
			localButton.setTextColor(actionTextColors());
			localButton.setBackgroundDrawable(actionBackground());
		}
		if (large) {
			localButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
		} else {
			localButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
		}
		localButton.setText(numberStr);
		localButton.setOnClickListener(this);
		return localButton;
	}

	// 随机抽取候选字符串，打乱按键顺序
	private ArrayList shuffledDigits() {
		ArrayList localArrayList = new ArrayList();
		String arrayOfString[] = new String[] { "0", "1", "2", "3", "4", "5", "6",
				"7", "8", "9" };
		ArrayList numbers = new ArrayList();
		for (int i = 0; i < 10; i++) {
			numbers.add(arrayOfString[i]);
		}
		int i = 1;
		Map localHashMap;
		Random rand = new Random();
		for (int j = 0; j < 10; j++) {
			localHashMap = new HashMap();
			i = 0;
			while (i == 0) {
				int num = rand.nextInt(10);
				String numStr = String.valueOf(num);
				for (int k = 0; k < numbers.size(); k++) {
					if (((String) numbers.get(k)).equals(numStr)) {
						localHashMap.put(this.mapKey, numStr);
						localArrayList.add(localHashMap);
						for (int m = 0; m < numbers.size(); m++) {
							if (((String) numbers.get(m)).equals(numStr)) {
								numbers.remove(m);
								break;
							}
						}
						i = 1;
						break;
					}
				}

			}

		}
		return localArrayList;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 0x10000001:
			listener.onClear();
			break;
		case 0x10000002:
			listener.onFunctionKey(1);
			break;
		case 0x10000004:
			listener.onFunctionKey(2);
			break;
		default:
			if (view instanceof Button) {
				Button key = (Button) view;
				listener.onKeyInput(key.getText().toString());
			} else {
				listener.onFunctionKey(2);
			}
			break;
		}

	}

	
	public void setListener(KeyboardListener listenerIn){
		this.listener = listenerIn;
	}
}
