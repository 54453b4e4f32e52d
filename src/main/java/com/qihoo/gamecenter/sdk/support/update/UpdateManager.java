package com.qihoo.gamecenter.sdk.support.update;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.lanbevan.model.UpdateInfo;
import com.lanbevan.update.UpdateCallback;
import com.lanbevan.update.UpdateEngine;
import com.lanbevan.update.UpdateTask;
import com.lanbevan.updatesdk.widget.UpdateDialogLayout;
import com.lanbevan.utils.FileSizeFormatter;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

/**
 * The game's own update: asks the update engine for a newer version of the game and, when there
 * is one, shows the update dialog. The engine answers on the main thread, so the dialog is shown
 * there whatever thread asked.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static UpdateManager instance = new UpdateManager();

	public static UpdateManager getInstance() {
		return instance;
	}

	/**
	 * A forced update can't be put off: the dialog can't be cancelled and has no later button.
	 */
	public void checkUpdate(final Activity act, final boolean forced) {
		// The engine is initialised on every check, with the asking activity.
		UpdateEngine engine = UpdateEngine.getInstance();
		engine.init(act);
		int taskId = engine.addTask(act.getPackageName(), new UpdateCallback() {
			@Override
			public void onResult(boolean isSuccess, int errorCode, UpdateTask task, UpdateInfo info) {
				// Only logs the error code. The dialog comes from onQuery.
				SupportLog.info(TAG, "update query failed, error: ", errorCode);
			}

			@Override
			public int onQuery(UpdateTask task, Boolean[] cancelResult) {
				// Takes the first result, so the engine must have at least one for the query.
				UpdateInfo info = (UpdateInfo) task.results.get(0);
				// No URL means no newer version. A finishing activity can't show a dialog.
				if (!TextUtils.isEmpty(info.url) && !act.isFinishing()) {
					showDialog(act, info, forced);
				}
				// 2: the engine doesn't download; the dialog's upgrade button does
				return 2;
			}
		});
		engine.runTask(act, taskId);
	}

	private void showDialog(Activity act, final UpdateInfo info, boolean forced) {
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		UpdateDialogLayout layout = new UpdateDialogLayout(act);
		// The upgrade button shows the download size in its label.
		layout.setPositiveButtonAllText("立即升级(" + FileSizeFormatter.formatFileSize(info.size) + ")");
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		layout.getWifiButton().setOnClickListener(dismiss);
		layout.getCloseIcon().setOnClickListener(dismiss);
		// A forced update hides the later button and the close icon, so the player can't dismiss
		// the dialog.
		if (forced) {
			layout.getWifiButton().setVisibility(View.GONE);
			layout.getCloseIcon().setVisibility(View.GONE);
		}
		// A forced dialog stays up after the upgrade tap, so the game can't be returned to.
		final boolean keep = forced;
		layout.getUpgradeButtonLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateEngine.getInstance().handleUpdate(info);
				if (!keep) {
					dialog.dismiss();
				}
			}
		});
		// Also blocks back and outside taps when the update is forced.
		dialog.setCancelable(!forced);
		dialog.setContentView(layout);
		dialog.show();
	}
}
