package com.qihoo.gamecenter.sdk.support.module;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.cservice.FAQLayout;
import com.qihoo.gamecenter.sdk.support.cservice.MessageFlow;
import com.qihoo.gamecenter.sdk.support.cservice.ReplyItem;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageAdapter;

/**
 * Messages and customer service (function code 2059): tabs for the system messages, the FAQ and
 * the player's feedback thread (ask a question, read the replies).
 */
public class FeedbackModule implements ActionDispatcher.ActivityModule {
	/**
	 * Order matters: show() builds page 0 as the system messages, page 1 as the FAQ and any other
	 * index as the feedback thread.
	 */
	private static final String[] TABS = {"系统消息", "常见问题", "我的反馈"};

	private Activity activity;
	private FrameLayout content;
	/**
	 * Each tab's page is built on its first show and kept, so switching tabs keeps its state. A
	 * page is null until then.
	 */
	private final View[] pages = new View[TABS.length];

	@Override
	public void run(ActivityControl control, Intent intent) {
		activity = (Activity) control;
		// This must come before setContentView, which onCreateControl calls later.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityCallback) control).setActivityControl(new BaseActivityControl(control) {
			@Override
			public void onCreateControl(Bundle savedInstanceState) {
				super.onCreateControl(savedInstanceState);
				LinearLayout root = new LinearLayout(activity);
				root.setOrientation(LinearLayout.VERTICAL);
				LinearLayout tabs = new LinearLayout(activity);
				for (int i = 0; i < TABS.length; i++) {
					final int tab = i;
					Button button = new Button(activity);
					button.setText(TABS[i]);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							show(tab);
						}
					});
					// Width 0 with weight 1 splits the bar evenly, a third per tab.
					tabs.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				}
				root.addView(tabs);
				content = new FrameLayout(activity);
				// Height 0 with weight 1 gives the page area all the height below the tab bar.
				root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
				activity.setContentView(root);
				// The system messages tab opens first.
				show(0);
			}
		});
	}

	/**
	 * tab must be 0 to 2. Pages that are not shown are made GONE rather than removed.
	 */
	public void show(int tab) {
		if (pages[tab] == null) {
			pages[tab] = tab == 0 ? createMessages() : tab == 1 ? new FAQLayout(activity) : createFeedback();
			content.addView(pages[tab]);
		}
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] != null) {
				pages[i].setVisibility(i == tab ? View.VISIBLE : View.GONE);
			}
		}
	}

	private View createMessages() {
		ListView list = new ListView(activity);
		list.setAdapter(new MessageAdapter(activity, new MessageAdapter.MessageActionListener() {
			public void onMessageRead(String key) {
				SystemMessageManager.getInstance(activity).setRead(key);
			}

			public void onDetailClick(String url) {
				BbsLauncher.launch(activity, new Intent(), url, "message");
			}

			public void onShareClick(String shareId, String slot) {
				// This opens the share function (2069) in this app's container activity, for the
				// message's share id and slot.
				Intent share = new Intent().putExtra("function_code", 2069).putExtra("share_type", "share_default")
						.putExtra("share_id", shareId).putExtra("share_slot", slot).putExtra("is_in_sdk_call", true);
				activity.startActivity(share.setComponent(new ComponentName(activity.getPackageName(),
						"com.qihoo.gamecenter.sdk.activity.ContainerActivity")));
			}
		}));
		return list;
	}

	private View createFeedback() {
		// The thread is built from the intent that started this activity.
		MessageFlow flow = new MessageFlow(activity, activity.getIntent());
		flow.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// For message 4099, obj is taken as a ReplyItem and its attachment url is opened
				// in the web page. Other messages are ignored.
				if (msg.what == 4099) {
					BbsLauncher.launch(activity, new Intent(), ((ReplyItem) msg.obj).attachmentUrl, "cservice");
				}
			}
		});
		// the player's own thread
		flow.showTopic(new ReplyItem());
		return flow;
	}
}
