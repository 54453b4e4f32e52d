package com.qihoo.gamecenter.sdk.support.bbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardHelper;
import com.qihoo.gamecenter.sdk.support.utils.AppInstallHelper;

/** The web page's title-bar menu: copy the page's address, or open it in a browser. */
public class BbsMenu {
	public static void show(final String pageUrl, final Context context) {
		new AlertDialog.Builder(context).setItems(new String[] {"复制链接", "在浏览器中打开"},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the copy; any other index opens the browser.
						if (which == 0) {
							// A toast shows only when the copy succeeded; a failed copy stays
							// silent.
							if (ClipboardHelper.copy(context, pageUrl)) {
								ToastUtil.show(context, "复制成功");
							}
						} else {
							AppInstallHelper.openInBrowser(context, pageUrl);
						}
					}
				}).show();
	}
}
