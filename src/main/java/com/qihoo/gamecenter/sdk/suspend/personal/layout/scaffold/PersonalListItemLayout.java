// SCAFFOLD: replaced by the real class at merge
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

public class PersonalListItemLayout extends android.widget.FrameLayout {
	public PersonalListItemLayout(android.content.Context context) {
		super(context);
	}
}
