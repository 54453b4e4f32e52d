/*
 * Receives callbacks from the push client. Pass-through messages and notification clicks are
 * routed one of two ways. When the plugin can work, they go to it as commands through
 * ApkPluggingManager, using code 50007 for messages and 50008 for clicks. Otherwise BizEnter
 * handles messages and PushClickHandler handles clicks in this process. For clicks, onExtra uses
 * the intent it is given, or builds one from the parsed message fields. The connection callbacks
 * only log, and the alias and token callbacks do nothing.
 */
package com.qihoo.pushsdk;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.BizEnter;
import com.qihoo.gamecenter.gamepush.notification.PushClickHandler;
import com.qihoo.gamecenter.gamepush.notification.model.PushMessageInfo;
import com.qihoo.gamecenter.sdk.common.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

public class QPushHandleService extends PushIntentService {
	private static final String TAG = "QPushHandleService";

  public static String		KEY_NOTIFICATION_CLICKED = "key_on_extra";

	@Override
	public void onConnected() {
		Logger.debug(TAG, "onConnected 推送链接成功");
	}

	@Override
	public void onDisconnected() {
		Logger.debug(TAG, "");
	}
	
	@Override
	public void onNotificationMessageClicked(PushMessageModel model) {
		Logger.debug(TAG, "onNotificationMessageClicked ");
	}


	/**
	 * Created on the first message handled in this process and reused for later messages on the
	 * same service instance.
	 */
	private BizEnter mBizEnter = null;
	@Override
	public void onReceivePassThroughMessage(PushMessageModel model) {
		if( null == model )
			return;
		
		String pushId = model.messageId;
		String content = model.content;
		// Messages without content are dropped. A null message id becomes an empty string, so
		// downstream handlers always receive a non-null id.
		if ( TextUtils.isEmpty(content) )
			return;
		
		if ( null == pushId )
			pushId = "";
		// Title and description on the model are overwritten with fixed placeholders before
		// dispatch.
		model.title = "title";
		model.description = "description";
		
		Logger.debug("receiveMsg:", getPackageName() + ":"+pushId);
		
        // The plugin check is made for each message, so the route can change between messages. The
        // params list carries the id first, then the content.
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            Logger.debug(TAG, "接收到消息，发送给插件处理："+pushId);
            ArrayList params = new ArrayList();
            params.add(pushId);
            params.add(content);
            ApkPluggingManager.getInstance().sendCommandToHostHandler( 1,
                                                                        31,
                                                                        50007,
                                                                        params );
        } else {
			Logger.debug(TAG, "接收到消息，发送给母体处理："+pushId);
            if ( null == mBizEnter )
                mBizEnter = new BizEnter();
            // The context comes from PushSdkWorker and is null if initPushWorker has not run.
            mBizEnter.handlePushMessage( PushSdkWorker.getContext(), pushId, content, true, EventReporter.getInstance() );
        }
    }
	
	@Override
	public void onSetAlias(PushMessageModel model) {
		
	}

	@Override
	public void onToken(PushMessageModel model) {
		
	}

	@Override
	public void onExtra(Intent intent, PushMessageModel model) {
		Logger.debug(TAG, "onExtra mesg.");

		Intent newintent = null;

		// An intent delivered with the callback takes precedence, and the model is then not read.
		if (null != intent) {
			Logger.debug(TAG, "Intent  is useful.");
			newintent = intent;
		}
		else if (null != model && !TextUtils.isEmpty(model.messageId) && !TextUtils.isEmpty(model.content)) {
			Logger.debug(TAG, "", model.messageId, ", content:", model.content);

			PushMessageInfo info = PushMessageInfo.parse(model.messageId, model.content);
			if ( null == info )
				return;

			newintent = new Intent();
			// Copies the parsed fields into extras on a new intent; the push type is stored as a
			// String through concatenation.
			newintent.putExtra("pushid", info.getPushId());
			newintent.putExtra("pushid.action", info.getAction());
			newintent.putExtra("pushid.packagename", info.getPackageName());
			newintent.putExtra("push.activity", info.getActivity());
			newintent.putExtra("", info.getMessage());
            newintent.putExtra("push.webview.download.url", info.getDownloadUrl());
			newintent.putExtra("push.notification.pkg.pname", getPackageName());
			newintent.putExtra("sdk.pushid", info.getSdkPushId());
            newintent.putExtra("sdk.push.type", info.getPushType()+"");
		}
		// This point is reached with no intent only when no intent was delivered and the model
		// lacked an id or content.
		if (null == newintent){
			Logger.debug(TAG, "intent  cannot  be  null.");
			return;
		}

        {
            //转发给插件
            if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            	Logger.debug(TAG, "点击了通知栏，发送给插件进行处理");
              ArrayList params = new ArrayList();
              // The plugin receives the service itself first, then the intent.
              params.add(this);
              params.add(newintent);
              ApkPluggingManager.getInstance().sendCommandToHostHandler( 1,
                      31,
                      50008,
                      params );
            } else {
            	Logger.debug(TAG, "点击了通知栏，发送给母体进行处理");
                // A new handler is created for each click, so no handler state carries over
                // between clicks.
                PushClickHandler mHandler = new PushClickHandler();
                mHandler.handleClick(this, newintent, true);
            }
        }
    }


}
