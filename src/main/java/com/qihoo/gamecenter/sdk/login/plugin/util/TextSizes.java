package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Text sizes of the login and support screens, in dp (the views set them with
 * TypedValue.COMPLEX_UNIT_DIP). The screens name the same few sizes in several styles.
 */
public class TextSizes {
	/**
	 * Every other name below is one of these five sizes, so changing TEXT_SIZE_MEDIUM also moves
	 * normal, MESSAGE, INPUT, labelSize and the rest that name it.
	 */
	public static final float TEXT_SIZE_TINY = 11f;
	public static final float TEXT_SIZE_SMALL = 12f;
	public static final float TEXT_SIZE_MEDIUM = 14f;
	public static final float TEXT_SIZE_LARGE = 16f;
	public static final float TEXT_SIZE_XLARGE = 18f;

	public static final float small = TEXT_SIZE_SMALL;
	public static final float normal = TEXT_SIZE_MEDIUM;
	public static final float large = TEXT_SIZE_LARGE;

	public static final float textSizeSmall = TEXT_SIZE_SMALL;
	public static final float textSizeNormal = TEXT_SIZE_MEDIUM;
	public static final float textSizeMedium = TEXT_SIZE_MEDIUM;
	public static final float textSizeLarge = TEXT_SIZE_LARGE;

	public static final float titleSize = TEXT_SIZE_XLARGE;
	public static final float messageSize = TEXT_SIZE_MEDIUM;
	public static final float labelSize = TEXT_SIZE_MEDIUM;
	public static final float linkSize = TEXT_SIZE_SMALL;
	public static final float smallSize = TEXT_SIZE_SMALL;
	public static final float buttonSize = TEXT_SIZE_LARGE;

	/**
	 * These aliases are plain copies of the sizes above; giving one a value of its own splits that
	 * style from the rest.
	 */
	public static final float TITLE = TEXT_SIZE_XLARGE;
	public static final float MESSAGE = TEXT_SIZE_MEDIUM;
	public static final float CONTENT = TEXT_SIZE_MEDIUM;
	public static final float NORMAL = TEXT_SIZE_MEDIUM;
	public static final float INPUT = TEXT_SIZE_MEDIUM;
	public static final float BUTTON = TEXT_SIZE_LARGE;
	public static final float TIP = TEXT_SIZE_SMALL;
	public static final float LINK = TEXT_SIZE_SMALL;
	public static final float SMALL = TEXT_SIZE_SMALL;

	public static final float TIP_TEXT_SIZE = TEXT_SIZE_SMALL;
	public static final float LINK_TEXT_SIZE = TEXT_SIZE_SMALL;
	public static final float shareItem = TEXT_SIZE_SMALL;
}
