/*
 * Builds a personal-center header panel entirely in code, with no XML layout. The constructor
 * stores the context and the compact flag, then buildLayout stacks the sections top to bottom:
 * profile row, message bar, shortcut grid with a banner, title, and placeholder text. Each create
 * helper reads only the context and compact fields and returns a detached view for its caller to
 * add. Children are not kept in fields; the ViewIds values set on them are the only way to reach
 * them later. Many parts start hidden, such as the message bar, red dots, badges and icons.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

public class PersonalHeadLayout extends LinearLayout {

	/**
	 * Shared by every create helper for building views and converting sizes. It stays null if the
	 * constructor received a null context; calling a helper in that state would fail.
	 */
	Context context;

    /**
     * Read only by createBannerSection and createMenuGrid. It must be set before buildLayout runs,
     * which is why the constructor assigns it before calling buildLayout.
     */
    private boolean compact = false;

	public PersonalHeadLayout(Context context, boolean compact) {
		this(context, null, compact);
	}

	/**
	 * With a null context the constructor returns right after super. Nothing is built, and the
	 * context field stays null.
	 */
	public PersonalHeadLayout(Context context, AttributeSet attrs, boolean compact) {

		super(context, attrs);

		if (null == context) {
			return;
		}

		this.context = context;
        this.compact = compact;

		setId(ViewIds.PERSONAL_HEAD_LAYOUT);

        // The root's layout params are AbsListView.LayoutParams filling both directions, the type
        // a list view expects of its rows and headers.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);

		setBackgroundColor(Color.parseColor("#00000000"));

		// Runs last, after context and compact are assigned, because the helpers read both fields.
		buildLayout();
	}

	/**
	 * Each call appends a full set of children in this fixed order: header row, hidden message
	 * bar, 5dp divider with a 10dp top gap, banner section, 5dp divider, title, 2px divider, and
	 * placeholder text. Calling it a second time after the constructor adds a second copy with the
	 * same ids.
	 */
	public void buildLayout() {
		View container = null;
		View childView = null;
		container = createHeaderRow();
		addView(container);

		container = createMessageBar();
		addView(container);

		container = createDividerView(DisplayUtil.dp(context, 10), DisplayUtil.dp(context, 5));
		addView(container);

		container = createBannerSection();
		addView(container);

		// A top margin of 0 makes this divider sit directly under the banner, unlike the first
		// divider, which leaves a 10dp gap.
		container = createDividerView(0, DisplayUtil.dp(context, 5));
		addView(container);

		container = createTitleView();
		addView(container);

		// Height 2 is passed straight through as pixels, not converted with DisplayUtil.dp, so
		// this line is 2px on every screen density.
		container = createDividerView(0, 2);
		addView(container);

		childView = createComingSoonView();
		addView(childView);
	}

	/**
	 * Centered horizontally, 50dp below the last divider, with fixed placeholder text. It is the
	 * final child of the root.
	 */
	public View createComingSoonView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = DisplayUtil.dp(context, 50);

		TextView textView = new TextView(context);
		textView.setId(ViewIds.COMING_SOON_TEXT);
		textView.setLayoutParams(params);
		textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 12));
		textView.setText("该游戏的福利正在筹备中，敬请期待~");

		return textView;
	}

	/**
	 * Both arguments are raw pixels. Callers convert dp values before passing them, except the 2px
	 * divider.
	 */
	public View createDividerView(int marginTop,int height) {
		View view = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		params.topMargin = marginTop;
		view.setLayoutParams(params);
		view.setBackgroundColor(0xfff0f0f0);

		return view;
	}

	/**
	 * A horizontal row that splits its width between the message and notice items, with a thin
	 * separator between them. It starts GONE, so it takes no space until something finds it by
	 * MESSAGE_BAR and shows it.
	 */
	public View createMessageBar() {
		LinearLayout container = new LinearLayout(context);
		container.setId(ViewIds.MESSAGE_BAR);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = DisplayUtil.dp(context, 15);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(params);

		container.setGravity(Gravity.CENTER_VERTICAL);

		container.addView(createMessageItem());
		container.addView(createSeparator());
		container.addView(createNoticeItem());

		container.setVisibility(View.GONE); //默认不显示

		return container;
	}

	/**
	 * Width 0 with weight 1 makes this item and the notice item each take half of the bar, minus
	 * the 2px separator.
	 */
	public View createMessageItem() {
		LinearLayout container = new LinearLayout(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(params);

		container.setGravity(Gravity.CENTER);

		// The frame stacks the icon and the dot. The dot is added second, so it is drawn over the
		// icon's top-right corner.
		FrameLayout temp = new FrameLayout(context);
		temp.setId(ViewIds.MESSAGE_ICON_FRAME);
		temp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		ImageView imageView = new ImageView(context);
        imageView.setId(ViewIds.MESSAGE_ICON);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(DisplayUtil.dp(context, 20), DisplayUtil.dp(context, 14), Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// The icon is 20x14dp with 3dp margins on top, right and bottom. The frame therefore wraps
		// to about 23x20dp, and the 7x7dp dot fits inside that corner.
		params2.setMargins(0, DisplayUtil.dp(context, 3), DisplayUtil.dp(context, 3), DisplayUtil.dp(context, 3));
		imageView.setLayoutParams(params2);
		imageView.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67108978));

		ImageView dot = new ImageView(context);
		dot.setId(ViewIds.MESSAGE_DOT);
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(DisplayUtil.dp(context, 7), DisplayUtil.dp(context, 7), Gravity.RIGHT|Gravity.TOP);
		dot.setLayoutParams(params3);
		dot.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67108982));
		// INVISIBLE rather than GONE, so the dot still counts when the frame is measured. Showing
		// it later does not resize the frame.
		dot.setVisibility(View.INVISIBLE);

		temp.addView(imageView);
		temp.addView(dot);

		container.addView(temp);

		TextView textView = new TextView(context);
		textView.setId(ViewIds.MESSAGE_TEXT);
		// LayoutParams here resolves to LinearLayout.LayoutParams, inherited through the class,
		// which matches the horizontal container that holds the text.
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setPadding(DisplayUtil.dp(context, 8),0,0,0);
		textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 12));
		textView.setText("消息");
		textView.setMaxLines(1);
		// One line with an end ellipsis, so a long label cannot push the row taller inside the
		// half-width item.
		textView.setEllipsize(TextUtils.TruncateAt.END);

		container.addView(textView);

		return container;
	}

	/**
	 * A fixed 2px by 18dp vertical line. The 2px width is not density-scaled.
	 */
	public View createSeparator(){
		View separator = new View(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, DisplayUtil.dp(context, 18)));
		separator.setBackgroundColor(0xfff0f0f0);
		return separator;
	}

	/**
	 * Same structure as createMessageItem but with its own ids and icon. Its text starts empty,
	 * whereas the message label starts with fixed text.
	 */
	public View createNoticeItem() {
		LinearLayout container = new LinearLayout(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(params);

		container.setGravity(Gravity.CENTER);

		FrameLayout temp = new FrameLayout(context);
		temp.setId(ViewIds.NOTICE_ICON_FRAME);
		temp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

		ImageView imageView = new ImageView(context);
        imageView.setId(ViewIds.NOTICE_ICON);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(DisplayUtil.dp(context, 20), DisplayUtil.dp(context, 14), Gravity.LEFT|Gravity.CENTER_VERTICAL);
		params2.setMargins(0, DisplayUtil.dp(context, 3), DisplayUtil.dp(context, 3), DisplayUtil.dp(context, 3));
		imageView.setLayoutParams(params2);
		imageView.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67109011));

		ImageView dot = new ImageView(context);
		dot.setId(ViewIds.NOTICE_DOT);
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(DisplayUtil.dp(context, 7), DisplayUtil.dp(context, 7), Gravity.RIGHT|Gravity.TOP);
		dot.setLayoutParams(params3);
		// The notice dot starts invisible before its drawable is set. This keeps its measured
		// space, as the message dot does.
		dot.setVisibility(View.INVISIBLE);
		dot.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67108982));

		temp.addView(imageView);
		temp.addView(dot);

		container.addView(temp);

		TextView textView = new TextView(context);
		textView.setId(ViewIds.NOTICE_TEXT);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView.setPadding(DisplayUtil.dp(context, 8),0,0,0);
		textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 12));
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);

		container.addView(textView);

		return container;
	}

	public View createTitleView() {
		TextView textView = new TextView(context);
		textView.setId(ViewIds.TITLE_TEXT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 15dp left inset and 7dp above and below. No right margin, so the title runs to the right
		// edge.
		params.setMargins(DisplayUtil.dp(context, 15), DisplayUtil.dp(context, 7), 0, DisplayUtil.dp(context, 7));
		textView.setLayoutParams(params);
		textView.setTextColor(0xff333333);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 15));
		textView.setText("免登福利");
		return textView;
	}

	/**
	 * Builds one shortcut cell: a 50x50dp icon frame above a caption. The container, icon, text
	 * and red arguments become the ids of the cell, icon, caption and dot. The cell's icon image
	 * is chosen by comparing the container id with known item ids.
	 */
	public View createMenuItem(int container, int icon, int text, int red, boolean left, String title){

		LinearLayout menuItem = new LinearLayout(context);
		menuItem.setId(container);


		// Width 0, weight 1 and full height, so the three cells in a row share its width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		menuItem.setLayoutParams(params);

		menuItem.setGravity(Gravity.CENTER);
		menuItem.setOrientation(LinearLayout.VERTICAL);
		
		   
		ImageView imageView = new ImageView(context);
		imageView.setId(icon);
		ImageView imageViewS = new ImageView(context);

		// One LayoutParams instance is given to both the icon and the overlay, so a change made to
		// it through either view affects both.
		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params3.gravity = Gravity.TOP;
		imageView.setLayoutParams(params3);
		imageViewS.setLayoutParams(params3);
		
		FrameLayout temp2 = new FrameLayout(context);
		temp2.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dp(context, 50),DisplayUtil.dp(context, 50)));
		ImageView dot = new ImageView(context);
		dot.setId(red);
		FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(DisplayUtil.dp(context, 7),DisplayUtil.dp(context, 7), Gravity.RIGHT);
		params4.topMargin = DisplayUtil.dp(context, 4);
		params4.rightMargin = DisplayUtil.dp(context, 4);
		dot.setLayoutParams(params4);
		dot.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67108982));
		dot.setScaleType(ImageView.ScaleType.FIT_XY);
		dot.setVisibility(View.INVISIBLE);
		temp2.addView(imageView);
		temp2.addView(dot);
		// The overlay is added last and fills the frame, so its state background is drawn above
		// both the icon and the red dot.
		temp2.addView(imageViewS);
		menuItem.addView(temp2);
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Each known item id maps to one icon resource, passed for all three states, so the icon
		// does not change with state. Any other id falls through to the last branch.
		if (container == ViewIds.FORUM_ITEM) {
			DrawableLoader.getInstance(context).setStateImageResources(imageView, 67108937, 67108937, 67108937);
		} else if (container == ViewIds.MY_GIFT_ITEM) {
			DrawableLoader.getInstance(context).setStateImageResources(imageView, 67108955, 67108955, 67108955);
		} else if (container == ViewIds.ACTIVITY_ITEM) {
			DrawableLoader.getInstance(context).setStateImageResources(imageView, 67108935, 67108935, 67108935);
		} else if (container == ViewIds.WALLET_ITEM) {
			DrawableLoader.getInstance(context).setStateImageResources(imageView, 67108979, 67108979, 67108979);
		} else if (container == ViewIds.SERVICE_ITEM) {
			DrawableLoader.getInstance(context).setStateImageResources(imageView, 67108989, 67108989, 67108989);
		} else if (container == ViewIds.COIN_SHOP_ITEM) {
			DrawableLoader.getInstance(context).setStateImageResources(imageView, 67108958, 67108958, 67108958);
		} else {
			DrawableLoader.getInstance(context).setStateImageResources(imageView, 67108942, 67108942, 67108942);
		}
		
		
		// The overlay's state background uses a transparent drawable for the first state argument
		// and one shared loaded drawable for the other two.
		ColorDrawable s = new ColorDrawable(0x00000000); 
		Drawable p = com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader.getInstance(context).getDrawable(67109016);
        com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader.getInstance(context).setStateBackground(imageViewS,s , p, p);

		TextView textView = new TextView(context);
		textView.setId(text);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.topMargin = DisplayUtil.dp(context, 10);
		textView.setLayoutParams(params5);
		textView.setTextColor(0xff666666);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 12));
		textView.setText(title);

		menuItem.addView(textView);
		return menuItem;
	}

	/**
	 * The height is fixed rather than wrapped: 100dp when compact, 200dp otherwise. For example, a
	 * non-compact banner gives each of the grid's two rows 100dp.
	 */
	public View createBannerSection() {
		FrameLayout banner = new FrameLayout(context);
        int bannerHeight;
        if(compact){
            bannerHeight = DisplayUtil.dp(context, 100);
        }else{
            bannerHeight = DisplayUtil.dp(context, 200);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerHeight);
		banner.setLayoutParams(params);


		View menuGrid = createMenuGrid();
		banner.addView(menuGrid);
		// The footer banner fills the same frame and is added after the grid, so it is drawn on
		// top wherever the two overlap.
		View bannerBg = createFooterBanner();
		banner.addView(bannerBg);

		return banner;
	}

	/**
	 * A 65dp square that stacks mask, avatar and VIP badge in that order, so each later view is
	 * drawn over the earlier ones.
	 */
	public View createAvatarView() {
		FrameLayout container = new FrameLayout(context);
		container.setId(ViewIds.AVATAR_CONTAINER);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(DisplayUtil.dp(context, 65), DisplayUtil.dp(context, 65));
		params5.gravity = Gravity.CENTER_VERTICAL;
        container.setLayoutParams(params5);

		ImageView imgMask = new ImageView(context);
        imgMask.setId(ViewIds.AVATAR_MASK);
		imgMask.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imgMask.setScaleType(ImageView.ScaleType.FIT_XY);
		imgMask.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(4194476));

		ImageView imgAvatar = new ImageView(context);
		imgAvatar.setId(ViewIds.AVATAR_IMAGE);
		imgAvatar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imgAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
		imgAvatar.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(4194477));

		ImageView imgVip = new ImageView(context);
		imgVip.setId(ViewIds.AVATAR_VIP_BADGE);
		// The 18dp badge sits in the bottom-right corner and starts GONE. Its state images use one
		// resource for the first and third states and another for the second.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DisplayUtil.dp(context, 18),DisplayUtil.dp(context, 18), Gravity.BOTTOM|Gravity.RIGHT);
		imgVip.setLayoutParams(params);
		imgVip.setScaleType(ImageView.ScaleType.FIT_XY);
		imgVip.setVisibility(View.GONE);

		DrawableLoader.getInstance(context).setStateImageResources(imgVip, 
			4194479, 4194478, 4194479);

		container.addView(imgMask);
		container.addView(imgAvatar);
		container.addView(imgVip);

		return container;
	}

	/**
	 * A vertical column with the name above a horizontal row of real-name text and three icons.
	 * All three icons start GONE, so at first only the text occupies the row.
	 */
	public View createUserInfoView() {

		LinearLayout userInfo = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		// MATCH_PARENT width inside the horizontal header row means this column takes whatever
		// width remains after the 65dp avatar and a 15dp gap.
		params.setMargins(DisplayUtil.dp(context, 15), 0, 0, 0);
		userInfo.setLayoutParams(params);
		userInfo.setOrientation(LinearLayout.VERTICAL);

		TextView userName = new TextView(context);
		userName.setId(ViewIds.USER_NAME_TEXT);
		userName.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = DisplayUtil.dp(context, 9);
		userName.setLayoutParams(params2);
		userName.setTextColor(0xff333333);
		userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 18));
		// Placeholder text until the user name is filled in by id.
		userName.setText("尚未获取用户信息");

		userName.setMaxLines(1);
		userName.setEllipsize(TextUtils.TruncateAt.END);

		TextView realName = new TextView(context);
		realName.setId(ViewIds.REAL_NAME_TEXT);
		realName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		realName.setTextColor(0xff666666);
		realName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.sp(context, 12));

		realName.setMaxLines(1);
		realName.setEllipsize(TextUtils.TruncateAt.END);
		realName.setClickable(false);

		LinearLayout bottomContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomContainer.setLayoutParams(params3);
		bottomContainer.setOrientation(LinearLayout.HORIZONTAL);

		ImageView vip = new ImageView(context);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(DisplayUtil.dp(context, 15), DisplayUtil.dp(context, 15));
		params5.gravity = Gravity.CENTER_VERTICAL;
		params5.rightMargin = DisplayUtil.dp(context, 15);
		vip.setLayoutParams(params5);
		vip.setScaleType(ImageView.ScaleType.FIT_XY);
		vip.setVisibility(View.GONE);
		vip.setId(ViewIds.VIP_ICON);

		ImageView realNameIcon = new ImageView(context);
		realNameIcon.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(DisplayUtil.dp(context, 40), DisplayUtil.dp(context, 15));
		params6.gravity = Gravity.CENTER_VERTICAL;
		params6.setMargins(0, 0, DisplayUtil.dp(context, 8), 0);
		realNameIcon.setLayoutParams(params6);
		realNameIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		realNameIcon.setVisibility(View.GONE);
		realNameIcon.setId(ViewIds.REAL_NAME_ICON);

		ImageView userIdenty = new ImageView(context);
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(DisplayUtil.dp(context, 50), DisplayUtil.dp(context, 20));
		userIdenty.setLayoutParams(params7);
		userIdenty.setId(ViewIds.USER_IDENTITY_ICON);
        realNameIcon.setScaleType(ImageView.ScaleType.FIT_XY);

		com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader.getInstance(context).setStateImageResources(userIdenty, 67108943, 
			67108944, 67108943);
        userIdenty.setVisibility(View.GONE);
		
		// The order of adding sets the left-to-right order: real-name text, real-name icon, VIP
		// icon, then identity icon.
		bottomContainer.addView(realName);
		bottomContainer.addView(realNameIcon);
		bottomContainer.addView(vip);
		bottomContainer.addView(userIdenty);

		userInfo.addView(userName);
		userInfo.addView(bottomContainer);

		return userInfo;
	}

	/**
	 * Builds the six shortcut cells as two groups of three. When compact is false, the groups are
	 * rows stacked vertically, each with height 0 and weight 1, so each takes half the height.
	 * When compact is true, the wrapper is horizontal and each group gets width 0 and weight 1, so
	 * all six cells sit in one line, with each group taking half the width.
	 */
	public View createMenuGrid() {

		FrameLayout container = new FrameLayout(context);
		container.setId(ViewIds.MENU_GRID);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		LinearLayout iconsWrapper = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		iconsWrapper.setLayoutParams(params);
        iconsWrapper.setOrientation(compact ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		LinearLayout topItems = new LinearLayout(context);
		LinearLayout bottomItems = new LinearLayout(context);

		iconsWrapper.addView(topItems);
		iconsWrapper.addView(bottomItems);

        // Width and height swap with the wrapper's orientation, so the weight always divides the
        // wrapper's main axis. A non-zero size on that axis would break the even split.
        int width = compact ? 0 : LayoutParams.MATCH_PARENT;
        int height = compact ? LayoutParams.MATCH_PARENT : 0;

		// The three-argument constructor sets weight 1, the same as params2 below, so both groups
		// get equal shares.
		topItems.setLayoutParams(new LinearLayout.LayoutParams(width, height, 1));
		View item1 = createMenuItem(ViewIds.WALLET_ITEM, ViewIds.WALLET_ICON,ViewIds.WALLET_TEXT, ViewIds.WALLET_DOT, false, "360钱包");
		View item2 = createMenuItem(ViewIds.MY_GIFT_ITEM, ViewIds.MY_GIFT_ICON,ViewIds.MY_GIFT_TEXT, ViewIds.MY_GIFT_DOT, true, "我的礼包");
		View item3 = createMenuItem(ViewIds.SERVICE_ITEM, ViewIds.SERVICE_ICON,ViewIds.SERVICE_TEXT, ViewIds.SERVICE_DOT, false, "贴心客服");
		topItems.addView(item1);
		topItems.addView(item2);
		topItems.addView(item3);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, height);
		params2.weight = 1;
		bottomItems.setLayoutParams(params2);

		View item4 = createMenuItem(ViewIds.ACTIVITY_ITEM, ViewIds.ACTIVITY_ICON,ViewIds.ACTIVITY_TEXT, ViewIds.ACTIVITY_DOT, false, "活动专区");
		View item5 = createMenuItem(ViewIds.COIN_SHOP_ITEM, ViewIds.COIN_SHOP_ICON,ViewIds.COIN_SHOP_TEXT, ViewIds.COIN_SHOP_DOT, true, "金币商城");
		View item6 = createMenuItem(ViewIds.FORUM_ITEM, ViewIds.FORUM_ICON,ViewIds.FORUM_TEXT, ViewIds.FORUM_DOT, false, "游戏论坛");
		bottomItems.addView(item4);
		bottomItems.addView(item5);
		bottomItems.addView(item6);
		container.addView(iconsWrapper);

		return container;
	}

	/**
	 * A full-size background image with an 80x100dp button pinned to the right edge. In the 100dp
	 * compact banner, the button spans the full height.
	 */
	public View createFooterBanner() {
		FrameLayout container = new FrameLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		container.setId(ViewIds.FOOTER_BANNER);

		ImageView background = new ImageView(context);
		background.setId(ViewIds.FOOTER_BACKGROUND);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		background.setLayoutParams(params);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = DrawableLoader.getInstance(context).getBitmap(67108940);
		// The bitmap is wrapped in a BitmapDrawable and set as the view's background rather than
		// its image, so the FIT_XY scale type set above does not affect it.
		background.setBackgroundDrawable(new BitmapDrawable(bitmap));
		Button gotoPlayCenter = new Button(context);
		gotoPlayCenter.setId(ViewIds.FOOTER_BUTTON);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(DisplayUtil.dp(context, 80),DisplayUtil.dp(context, 100),Gravity.RIGHT);
		params2.gravity = Gravity.RIGHT;
		gotoPlayCenter.setLayoutParams(params2);
		gotoPlayCenter.setBackgroundDrawable(DrawableLoader.getInstance(context).getDrawable(67108941));

		container.addView(background);
		container.addView(gotoPlayCenter);

		return container;
	}

	/**
	 * A horizontal row inset 15dp on the left, right and top, holding the avatar and then the
	 * user-info column. CENTER_VERTICAL aligns both to the row's middle.
	 */
	public View createHeaderRow() {
		LinearLayout container = new LinearLayout(context);
		container.setId(ViewIds.HEADER_ROW);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = DisplayUtil.dp(context, 15);
        params.rightMargin = DisplayUtil.dp(context, 15);
        params.topMargin = DisplayUtil.dp(context, 15);
		container.setLayoutParams(params);

		container.setGravity(Gravity.CENTER_VERTICAL);

		// addLeftLayout
		View avatar = createAvatarView();
		container.addView(avatar);

		View userInfo = createUserInfoView();
		container.addView(userInfo);
		return container;
	}
}
