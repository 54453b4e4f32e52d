/*
 * Builds one fixed-height list row for the personal centre from code alone: a horizontal container
 * holding a 50dp icon and a content frame, with a thin divider laid over the row's bottom edge.
 * The content frame stacks a vertical text area (a name row above a one-line description) and a
 * fixed-size button pinned to the right. Every child a caller fills in gets an id from ViewIds so
 * it can be looked up later. The wide flag is stored before the children are built because the
 * name row reads it to pick the name's maximum width.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 个人中心列表项布局
 */
public class PersonalListItemLayout extends FrameLayout {

	Context context;
	LinearLayout container;
	/**
	 * Read only by createNameRow, so it has to be set before createContainer runs; changing it
	 * afterwards has no effect on a row already built.
	 */
	boolean wide = false;

    public PersonalListItemLayout(Context context) {
    	this(context, null, false);
    }
    public PersonalListItemLayout(Context context, boolean wide) {
    	this(context, null, wide);
    }

    /**
     * With a null context this returns right after super, so no layout params, container or
     * divider are added and the row stays empty.
     */
    public PersonalListItemLayout(Context context, AttributeSet attrs, boolean wide) {
        super(context,attrs);
        if(null == context){
        	return;
        }
        this.wide = wide;
    	this.context = context;
    	// Row height is the pixel value for 70dp, which equals the 50dp icon plus its 10dp top and
    	// bottom margins.
    	setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(this.context,70)));
        createContainer();
        // Added after the container so it is drawn on top of it at the row's bottom edge.
        addDivider();

    }

    public void addDivider(){
        View divider = new View(context);
        // The unqualified LayoutParams is FrameLayout.LayoutParams, which is why gravity can place
        // the divider. Its height is a raw 2 pixels, not converted from dp.
        LayoutParams paramsDivider = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2);
        paramsDivider.gravity = Gravity.BOTTOM;
        paramsDivider.leftMargin = DisplayUtil.dipToPx(context,15);
        paramsDivider.rightMargin= DisplayUtil.dipToPx(context,15);

        divider.setLayoutParams(paramsDivider);
        divider.setBackgroundColor(0xfff0f0f0);

        addView(divider);
    }

    public void createContainer(){

        container = new LinearLayout(context);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        container.setLayoutParams(params);
        // The 15dp side padding matches the divider's 15dp side margins, so the divider lines up
        // with the icon and the button.
        container.setPadding(DisplayUtil.dipToPx(context,15), 0, DisplayUtil.dipToPx(context,15), 0);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundColor(Color.parseColor("#00000000"));
        addView(container);
        addIconAndContent();
    }

    /**
     * The icon goes in before the content frame so it sits on the left. The content frame is
     * MATCH_PARENT wide and takes the width left over after the icon and its right margin.
     */
    public void addIconAndContent(){

        ImageView userIcon = new ImageView(context);
        userIcon.setId(ViewIds.PERSONAL_ITEM_ICON);

        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, 50),DisplayUtil.dipToPx(context,50));
        iconParam.gravity = Gravity.CENTER_VERTICAL;
        iconParam.setMargins(0, DisplayUtil.dipToPx(context, 10), DisplayUtil.dipToPx(context, 10), DisplayUtil.dipToPx(context, 10));

        userIcon.setLayoutParams(iconParam);

        userIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        userIcon.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67108947));

        container.addView(userIcon, 0);

        FrameLayout content = new FrameLayout(context);
        content.setId(ViewIds.PERSONAL_ITEM_CONTENT);

        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        content.setLayoutParams(contentParam);
        content.addView(createTextArea());
        content.addView(createViewButton());

        container.addView(content);
    }

    /**
     * The one-line description sits under the name row and is cut off with an ellipsis when it
     * does not fit.
     */
    public View createDescription(){

        LinearLayout descContainer = new LinearLayout(context);

        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        descContainer.setLayoutParams(descParams);

        TextView honor = new TextView(context);
        honor.setId(ViewIds.PERSONAL_ITEM_DESC);

        // This is FrameLayout.LayoutParams even though the parent here is a LinearLayout.
        LayoutParams descMainParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        honor.setLayoutParams(descMainParams);

        honor.setTextColor(0xff666666);//FF666666
        honor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 12));
        honor.setMaxLines(1);
        honor.setEllipsize(TextUtils.TruncateAt.END);
        descContainer.addView(honor);
        return descContainer;
    }

    /**
     * The text area and the button share one FrameLayout, so without a right margin the text would
     * run under the button.
     */
    public View createTextArea(){

        LinearLayout textArea  = new LinearLayout(context);

        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);

        // The button is 60dp wide, so a 75dp margin leaves a 15dp gap between the text and the
        // button.
        textParams.rightMargin = DisplayUtil.dipToPx(context,75);//距离右侧的查看按钮

        textArea.setLayoutParams(textParams);

        textArea.setGravity(Gravity.CENTER_VERTICAL);

        textArea.setOrientation(LinearLayout.VERTICAL);

        textArea.addView(createNameRow());

        textArea.addView(createDescription());


        return textArea;

    }
    /**
     * Pinned right and vertically centred inside the content frame. Its background changes with
     * press state through the loader.
     */
    public View createViewButton(){

        Button checkDetail =new Button(context);
        checkDetail.setId(ViewIds.PERSONAL_ITEM_BUTTON);

        LayoutParams detailParams = new LayoutParams(DisplayUtil.dipToPx(context, 60), DisplayUtil.dipToPx(context, 30), Gravity.CENTER_VERTICAL|Gravity.RIGHT);

        checkDetail.setLayoutParams(detailParams);

        checkDetail.setGravity(Gravity.CENTER);
        checkDetail.setPadding(0, 0, 0, 0);

        checkDetail.setTextColor(Color.parseColor("#FFFFFFFF"));
        checkDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 15));

        checkDetail.setText("查看");

        DrawableLoader.getInstance(context).setStateBackgroundResources(checkDetail,
                201326679,
                201326680,
                201326679);

        return checkDetail;
    }

    public View createNameRow(){

        LinearLayout nameRow = new LinearLayout(context);

        LinearLayout.LayoutParams nameRowParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        nameRowParam.gravity = Gravity.CENTER_VERTICAL;
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setLayoutParams(nameRowParam);

        TextView name = new TextView(context);
        name.setId(ViewIds.PERSONAL_ITEM_NAME);

        LinearLayout.LayoutParams nameParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParam.rightMargin = DisplayUtil.dipToPx(context,5);

        name.setLayoutParams(nameParam);

        name.setTextColor(0xff333333);
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(context, 15));
        name.setMaxLines(1);
        // A name wider than the limit is ellipsized at the end: 220dp when wide, otherwise 110dp.
        name.setMaxWidth(wide ? DisplayUtil.dipToPx(context,220) : DisplayUtil.dipToPx(context,110));

        name.setEllipsize(TextUtils.TruncateAt.END);

        ImageView level = new ImageView(context);
        level.setId(ViewIds.PERSONAL_ITEM_LEVEL);

        LinearLayout.LayoutParams levelParam = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context,23),DisplayUtil.dipToPx(context,11));
        levelParam.gravity = Gravity.CENTER_VERTICAL;

        level.setLayoutParams(levelParam);

        level.setScaleType(ImageView.ScaleType.FIT_XY);

        level.setImageDrawable(DrawableLoader.getInstance(context).getDrawable(67108954));

        // Starts hidden and takes no space (GONE), so the name is alone in the row until whoever
        // binds the row shows this view by its id.
        level.setVisibility(View.GONE);

        nameRow.addView(name);

        nameRow.addView(level);

        return nameRow;

    }

}
