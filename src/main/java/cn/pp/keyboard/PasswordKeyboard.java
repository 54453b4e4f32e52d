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

	public static int dipToPx(Activity activity, float dip) {
		return (int) (0.5F + dip
				* activity.getResources().getDisplayMetrics().density);
	}

	private static LayerDrawable buildKeyDrawable(int[][] colors,
			int colorIndex) {
		GradientDrawable[] layers = new GradientDrawable[3];
		GradientDrawable outer = new GradientDrawable(
				Orientation.TOP_BOTTOM, colors[0]);
		outer.setShape(0);
		outer.setGradientRadius(gradientRadius);
		outer.setCornerRadii(cornerRadiiAll);
		layers[0] = outer;
		GradientDrawable middle = new GradientDrawable(
				Orientation.TOP_BOTTOM, colors[colorIndex]);
		middle.setShape(0);
		middle.setGradientRadius(gradientRadius);
		middle.setCornerRadii(cornerRadiiAll);
		layers[1] = middle;
		GradientDrawable inner = new GradientDrawable(
				Orientation.TOP_BOTTOM, colors[(colorIndex + 1)]);
		inner.setShape(0);
		inner.setGradientRadius(gradientRadius);
		inner.setCornerRadii(cornerRadiiAll);
		layers[2] = inner;
		LayerDrawable keyDrawable = new LayerDrawable(
				layers);
		keyDrawable.setLayerInset(1, 1, 1, 1, 1);
		keyDrawable.setLayerInset(2, 2, 4, 2, 3);
		return keyDrawable;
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
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed },
				buildKeyDrawable(digitColors, 3));
		background.addState(new int[] { android.R.attr.state_enabled },
				buildKeyDrawable(digitColors, 1));
		background.addState(new int[] { -android.R.attr.state_enabled },
				buildKeyDrawable(digitColors, 5));
		return background;
	}

	private static StateListDrawable actionBackground() {
		StateListDrawable background = new StateListDrawable();
		background
				.addState(new int[] { android.R.attr.state_pressed },
						buildKeyDrawable(actionColors, 3));
		background
				.addState(new int[] { android.R.attr.state_enabled },
						buildKeyDrawable(actionColors, 1));
		background
				.addState(new int[] { -android.R.attr.state_enabled },
						buildKeyDrawable(digitColors, 5));
		return background;
	}

	private static LayerDrawable dotBackground() {
		
		int[] outerColors = { -5000253, -6118734 };
		int[] middleColors = { -2171166, -657930 };
		int[] innerColors = { -1, -1 };
		GradientDrawable[] layers = new GradientDrawable[3];
		GradientDrawable outer = new GradientDrawable(
				Orientation.TOP_BOTTOM, outerColors);
		outer.setShape(0);
		outer.setGradientRadius(gradientRadius);
		outer.setCornerRadii(cornerRadiiAll);
		layers[0] = outer;
		GradientDrawable middle = new GradientDrawable(
				Orientation.TOP_BOTTOM, middleColors);
		middle.setShape(0);
		middle.setGradientRadius(gradientRadius);
		middle.setCornerRadii(cornerRadiiAll);
		layers[1] = middle;
		GradientDrawable inner = new GradientDrawable(
				Orientation.TOP_BOTTOM, innerColors);
		inner.setShape(0);
		inner.setGradientRadius(gradientRadius);
		inner.setCornerRadii(cornerRadiiAll);
		layers[2] = inner;
		LayerDrawable background = new LayerDrawable(
				layers);
		background.setLayerInset(1, 1, 1, 1, 1);
		background.setLayerInset(2, 3, 6, 3, 3);

		return background;
	}

	private static LayerDrawable panelBackground() {
		int[] borderColors = { -5000253, -6118734 };
		int[] fillColors = { -328966, -1184273 };
		GradientDrawable[] layers = new GradientDrawable[2];

		GradientDrawable border = new GradientDrawable(
				Orientation.TOP_BOTTOM, borderColors);
		border.setShape(0);
		border.setGradientRadius(gradientRadius);
		border.setCornerRadii(topCornerRadii);
		layers[0] = border;
		GradientDrawable fill = new GradientDrawable(
				Orientation.TOP_BOTTOM, fillColors);
		fill.setShape(0);
		fill.setGradientRadius(gradientRadius);
		fill.setCornerRadii(topCornerRadii);
		layers[1] = fill;
		LayerDrawable background = new LayerDrawable(
				layers);
		background.setLayerInset(1, 1, 1, 1, 0);
		return background;
	}

	/**
	 * 返回按键区域的背景
	 */
	private static LayerDrawable containerBackground() {
		int[] borderColors = { -9145468, -10856084 };
		int[] fillColors = { -6316373, -6316373 };
		GradientDrawable[] layers = new GradientDrawable[2];

		GradientDrawable border = new GradientDrawable(
				Orientation.TOP_BOTTOM, borderColors);
		border.setShape(0);
		border.setGradientRadius(gradientRadius);
		border.setCornerRadii(bottomCornerRadii);
		layers[0] = border;

		GradientDrawable fill = new GradientDrawable(
				Orientation.TOP_BOTTOM, fillColors);
		fill.setShape(0);
		fill.setGradientRadius(gradientRadius);
		fill.setCornerRadii(bottomCornerRadii);
		layers[1] = fill;

		LayerDrawable background = new LayerDrawable(
				layers);
		background.setLayerInset(1, 1, 1, 1, 1);

		return background;
	}

	/**
	 * 返回深灰色的圆形背景
	 */
	public GradientDrawable ovalBackground() {
		GradientDrawable background = new GradientDrawable();
		int[] colors = { 0xFF444444, 0xFF444444 };
		GradientDrawable oval = new GradientDrawable(
				Orientation.TOP_BOTTOM, colors);
		oval.setShape(GradientDrawable.OVAL);
		background = oval;
		return background;
	}

	private StateListDrawable backspaceDrawable(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTargetDensity = metrics.densityDpi;
		
		BitmapDrawable enabledIcon = new BitmapDrawable(BitmapFactory.decodeByteArray(BackspaceIconEnabled.data, 0, BackspaceIconEnabled.data.length, options));
		BitmapDrawable pressedIcon = new BitmapDrawable(BitmapFactory.decodeByteArray(BackspaceIconPressed.data, 0, BackspaceIconPressed.data.length, options));
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressedIcon);
		drawable.addState(new int[] { android.R.attr.state_enabled }, enabledIcon);
		return drawable;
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

		LinearLayout keyboard = new LinearLayout(activity);
		keyboard
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboard.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout rowLayout = isTablet ? buildWideRowLayout(activity)
				: buildNarrowRowLayout(activity);
		keyboard.addView(rowLayout);
		LinearLayout gridLayout = isTablet ? buildWideGridLayout(activity)
				: buildNarrowGridLayout(activity);
		keyboard.addView(gridLayout);
		return keyboard;
	}

	private RelativeLayout buildWideRowLayout(Activity activity) {
		
		int padding = dipToPx(activity, 5.0F);
		int gap = dipToPx(activity, 3.0F);
		RelativeLayout panel = new RelativeLayout(activity);

		panel
				.setLayoutParams(new LinearLayout.LayoutParams(
						dipToPx(activity, 420.0F) + gap * 2 * 7,
						dipToPx(activity, 60.0F)));
		panel.setBackgroundDrawable(panelBackground());
		panel.setPadding(padding, padding, padding, padding);
		LinearLayout content = new LinearLayout(activity);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER_VERTICAL);

		content.addView(createLabel(activity, emptyText, -2));

		// 创建存放点的Layout
		LinearLayout dotRow = new LinearLayout(activity);
		dotRow
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dotRow.setOrientation(LinearLayout.HORIZONTAL);

		// 添加点
		dotRow.addView(pinDots[0]);
		dotRow.addView(pinDots[1]);
		dotRow.addView(pinDots[2]);
		dotRow.addView(pinDots[3]);
		dotRow.addView(pinDots[4]);
		dotRow.addView(pinDots[5]);
		content.addView(dotRow);
		panel.addView(content);
		// 创建删除按钮图标
		backspaceIcon = new ImageView(activity);
		backspaceIcon.setId(0x10000004);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				dipToPx(activity, 30.0F), dipToPx(activity, 30.0F));
		iconParams.addRule(11);
		backspaceIcon.setLayoutParams(iconParams);
		backspaceIcon.setBackgroundDrawable(backspaceDrawable(activity));
		backspaceIcon.setOnClickListener(this);
		panel.addView(backspaceIcon);
		return panel;
	}

	private LinearLayout buildWideGridLayout(Activity activity) {
		int gap = dipToPx(activity, 3.0F);

		LinearLayout grid = new LinearLayout(activity);
		grid
				.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(
						activity, 420.0F) + gap * 2 * 7, dipToPx(activity, 90.0F)
						+ gap * 2 * 3));
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setBackgroundDrawable(containerBackground());
		grid.setPadding(gap, gap, gap, gap);
		LinearLayout row1 = new LinearLayout(activity);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row1
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row1.addView(digitButton1);
		row1.addView(digitButton2);
		row1.addView(digitButton3);
		row1.addView(digitButton4);
		row1.addView(digitButton5);
		row1.addView(clearButton);
		grid.addView(row1);
		LinearLayout row2 = new LinearLayout(activity);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row2
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row2.addView(digitButton7);
		row2.addView(digitButton8);
		row2.addView(digitButton9);
		row2.addView(digitButton6);
		row2.addView(digitButton0);
		row2.addView(confirmButton);
		grid.addView(row2);
		return grid;
	}

	private RelativeLayout buildNarrowRowLayout(Activity activity) {
		int padding = dipToPx(activity, 5.0F);
		int gap = dipToPx(activity, 3.0F);
		RelativeLayout panel = new RelativeLayout(activity);
		panel.setLayoutParams(new LinearLayout.LayoutParams(
				dipToPx(activity, 270.0F) + gap * 2 * 4, dipToPx(activity, 100.0F)));
		panel.setBackgroundDrawable(panelBackground());
		panel.setPadding(padding, padding, padding, padding);
		LinearLayout content = new LinearLayout(activity);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(createLabel(activity, emptyText, -1));

		LinearLayout dotRow = new LinearLayout(activity);
		dotRow
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dotRow.setOrientation(LinearLayout.HORIZONTAL);

		dotRow.addView(pinDots[0]);
		dotRow.addView(pinDots[1]);
		dotRow.addView(pinDots[2]);
		dotRow.addView(pinDots[3]);
		dotRow.addView(pinDots[4]);
		dotRow.addView(pinDots[5]);
		content.addView(dotRow);
		panel.addView(content);
		backspaceIcon = new ImageView(activity);
		backspaceIcon.setId(0x10000004);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				dipToPx(activity, 30.0F), dipToPx(activity, 30.0F));
		iconParams.addRule(11);
		backspaceIcon.setLayoutParams(iconParams);
		backspaceIcon.setBackgroundDrawable(backspaceDrawable(activity));
		backspaceIcon.setOnClickListener(this);
		panel.addView(backspaceIcon);
		return panel;
	}

	private LinearLayout buildNarrowGridLayout(Activity activity) {
		int gap = dipToPx(activity, 3.0F);
		LinearLayout grid = new LinearLayout(activity);
		grid.setLayoutParams(new LinearLayout.LayoutParams(
				dipToPx(activity, 270.0F) + gap * 2 * 4, dipToPx(activity, 180.0F)
						+ gap * 2 * 5));
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setBackgroundDrawable(containerBackground());
		grid.setPadding(gap, gap, gap, gap);
		LinearLayout row1 = new LinearLayout(activity);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row1
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row1.addView(digitButton1);
		row1.addView(digitButton2);
		row1.addView(digitButton3);
		grid.addView(row1);
		LinearLayout row2 = new LinearLayout(activity);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row2
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row2.addView(digitButton4);
		row2.addView(digitButton5);
		row2.addView(digitButton6);
		grid.addView(row2);
		LinearLayout row3 = new LinearLayout(activity);
		row3.setOrientation(LinearLayout.HORIZONTAL);
		row3
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row3.addView(digitButton7);
		row3.addView(digitButton8);
		row3.addView(digitButton9);
		grid.addView(row3);
		LinearLayout row4 = new LinearLayout(activity);
		row4.setOrientation(LinearLayout.HORIZONTAL);
		row4
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		row4.addView(clearButton);
		row4.addView(digitButton0);
		row4.addView(confirmButton);
		grid.addView(row4);
		return grid;
	}

	/**
	 * 创建标签
	 */
	private TextView createLabel(Activity activity, String text,
			int width) {
		TextView label = new TextView(activity);
		label.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setPadding(0, dipToPx(activity, 10.0F), 0,
				dipToPx(activity, 10.0F));
		label.setText(text);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
		label.setTextColor(-9145468);
		label.setGravity(Gravity.CENTER);
		return label;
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
		int padding = dipToPx(activity, 8.0F);
		ImageView dot = new ImageView(activity);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dipToPx(activity, 34.0F), dipToPx(activity, 34.0F));
		// 设置方框图片与框边的距离
		if (inDots) {
			int margin = dipToPx(activity, 3.0F);
			params.setMargins(margin, margin, margin, margin);
		} else {
			int margin = dipToPx(activity, 7.0F);
			params.setMargins(margin, margin, margin, margin);
		}
		dot.setLayoutParams(params);
		// 设置方框背景
		dot.setBackgroundDrawable(dotBackground());
		dot.setScaleType(ScaleType.FIT_XY);
		dot.setPadding(padding, padding, padding, padding);
		return dot;
	}

	private void createKeyButtons(Activity activity, boolean inDots) {

		ArrayList digits = shuffledDigits();
		digitButton0 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(0)).get(this.mapKey).toString(), true);
		digitButton1 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(1)).get(this.mapKey).toString(), true);
		digitButton2 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(2)).get(this.mapKey).toString(), true);
		digitButton3 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(3)).get(this.mapKey).toString(), true);
		digitButton4 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(4)).get(this.mapKey).toString(), true);
		digitButton5 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(5)).get(this.mapKey).toString(), true);
		digitButton6 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(6)).get(this.mapKey).toString(), true);
		digitButton7 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(7)).get(this.mapKey).toString(), true);
		digitButton8 = createKeyButton(activity, inDots, true, ((Map) digits
				.get(8)).get(this.mapKey).toString(), true);
		digitButton9 = createKeyButton(activity, inDots, true, ((Map) digits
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
		int margin = dipToPx(activity, 3.0F);
		int padding = dipToPx(activity, 1.0F);
		Button button = new Button(activity);
		LinearLayout.LayoutParams params;
		if (inDots) {
			params = new LinearLayout.LayoutParams(
					dipToPx(activity, 70.0F), dipToPx(activity, 45.0F));
		} else {
			params = new LinearLayout.LayoutParams(
					dipToPx(activity, 90.0F), dipToPx(activity, 45.0F));
		}
		params.setMargins(margin, margin, margin, margin);
		button.setGravity(Gravity.CENTER);
		button.setPadding(padding, padding, padding, padding);
		button.setLayoutParams(params);
		if (digitBackground) {
			button.setTextColor(digitTextColors());
			button.setBackgroundDrawable(digitBackground());
		} else {
			button.setTextColor(actionTextColors());
			button.setBackgroundDrawable(actionBackground());
		}
		if (large) {
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
		} else {
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
		}
		button.setText(numberStr);
		button.setOnClickListener(this);
		return button;
	}

	// 随机抽取候选字符串，打乱按键顺序
	private ArrayList shuffledDigits() {
		ArrayList digits = new ArrayList();
		String allDigits[] = new String[] { "0", "1", "2", "3", "4", "5", "6",
				"7", "8", "9" };
		ArrayList numbers = new ArrayList();
		for (int i = 0; i < 10; i++) {
			numbers.add(allDigits[i]);
		}
		int found = 1;
		Map entry;
		Random rand = new Random();
		for (int j = 0; j < 10; j++) {
			entry = new HashMap();
			found = 0;
			while (found == 0) {
				int num = rand.nextInt(10);
				String numStr = String.valueOf(num);
				for (int k = 0; k < numbers.size(); k++) {
					if (((String) numbers.get(k)).equals(numStr)) {
						entry.put(this.mapKey, numStr);
						digits.add(entry);
						for (int m = 0; m < numbers.size(); m++) {
							if (((String) numbers.get(m)).equals(numStr)) {
								numbers.remove(m);
								break;
							}
						}
						found = 1;
						break;
					}
				}

			}

		}
		return digits;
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
