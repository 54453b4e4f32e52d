package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.main.PayAct;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's Activity: it gives the SDK its Activity and has one button per call a game
 * makes (the button's tag is its name). Each answer the SDK gives is shown under the buttons and
 * printed.
 */
public class GameActivity extends Activity {
	/** Every answer the SDK gave, in order. */
	public final List<String> answers = new ArrayList<String>();
	/**
	 * Request code of the coin-pay page; onActivityResult tells its result apart from the SDK's by
	 * this number.
	 */
	private static final int COIN_PAY = 1;
	private TextView shown;
	/**
	 * Both stay "" until a login answer carries an access_token, and every later call() sends
	 * them.
	 */
	private String qid = "";
	private String accessToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		// Each name is both the button's text and its tag, and press() and StartCommand's
		// -Dbuttons look it up by that name, so renaming an entry means renaming its branch in
		// press() too.
		String[] names = { "login", "switch", "pay", "quit", "bbs", "service", "realname", "antiaddiction", "wallet",
				"orderid", "coinpay", "register", "alipay", "wxpay", "recharge", "quickpay", "feedback", "weibo", "float" };
		for (final String name : names) {
			Button button = new Button(this);
			button.setText(name);
			button.setTag(name);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					press(name);
				}
			});
			buttons.addView(button);
		}
		page.addView(buttons);
		shown = new TextView(this);
		page.addView(shown);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(page);
		setContentView(scroll);

		// the float icon's corner, set before the SDK starts
		Matrix.setFloatWindowPosition(Matrix.FLOAT_WND_POSITION_RIGHT_BOTTOM);
		// Every SDK answer is shown as "functionCode data"; StartCommand waits for "2091
		// initsuccess" among these before pressing anything.
		Matrix.setActivity(this, new CPCallBackMgr.MatrixCallBack() {
			public void execute(Activity activity, int functionCode, String data) {
				show(functionCode + " " + data);
			}
		}, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the SDK first so its own screens get theirs; only COIN_PAY is also
		// shown here.
		Matrix.onActivityResult(this, requestCode, resultCode, data);
		if (COIN_PAY == requestCode) {
			// With no intent back (for example after Back) "none" is shown; an intent without
			// pay_state shows 0.
			show("pay_state " + (null == data ? "none" : data.getIntExtra("pay_state", 0)));
		}
	}

	/**
	 * Both callbacks land here. answers is filled first because StartCommand counts it to know
	 * that a press was answered.
	 */
	private void show(String answer) {
		answers.add(answer);
		shown.append(answer + "\n");
		System.out.println("callback: " + answer);
	}

	/**
	 * screen_orientation is false on every call; before a login, qid and access_token are "".
	 */
	private Intent call(int functionCode) {
		return new Intent().putExtra("function_code", functionCode).putExtra("screen_orientation", false)
				.putExtra("qihoo_user_id", qid).putExtra("access_token", accessToken);
	}

	/**
	 * Only a reply whose "data" object has access_token replaces qid and the token; any other
	 * reply leaves them as they were.
	 */
	private final IDispatcherCallback callback = new IDispatcherCallback() {
		public void onFinished(String data) {
			try {
				JSONObject user = new JSONObject(data).optJSONObject("data");
				if (null != user && user.has("access_token")) {
					qid = user.optString("qid");
					accessToken = user.optString("access_token");
				}
			} catch (Exception e) {
				// not a JSON object: shown as it is
			}
			// Shown whether or not it parsed, so a non-JSON answer is still counted.
			show(data);
		}
	};

	/**
	 * A name with no branch here does nothing. The pay branches add the fixed order() fields to
	 * their call.
	 */
	private void press(String name) {
		if ("login".equals(name)) {
			Matrix.execute(this, call(257), callback);
		} else if ("switch".equals(name)) {
			Matrix.invokeActivity(this, call(258), callback);
		} else if ("pay".equals(name)) {
			Matrix.invokeActivity(this, order(call(1025)), callback);
		} else if ("quit".equals(name)) {
			Matrix.invokeActivity(this, call(2050), callback);
		} else if ("bbs".equals(name)) {
			Matrix.invokeActivity(this, call(2049), callback);
		} else if ("service".equals(name)) {
			Matrix.invokeActivity(this, call(2057), callback);
		} else if ("realname".equals(name)) {
			Matrix.invokeActivity(this, call(260), callback);
		} else if ("antiaddiction".equals(name)) {
			Matrix.execute(this, call(2052), callback);
		} else if ("wallet".equals(name)) {
			// the wallet reads its page's params JSON, as the personal centre sends it
			Matrix.invokeActivity(this, new Intent().putExtra("params",
					"{\"screen_orientation\":false,\"params\":{\"function_code\":1030}}"), callback);
		} else if ("orderid".equals(name)) {
			// getTokenId takes the intent first and the activity second, the reverse of the other
			// calls.
			Matrix.getTokenId(order(call(1025)), this, callback);
		} else if ("coinpay".equals(name)) {
			// the coin-pay order page, with the order's token and key from the game's server
			startActivityForResult(new Intent(this, QcoinActivity.class).putExtra("pagetype", PayAct.class.getName())
					.putExtra("token", "example-order").putExtra("seckey", "example-key"), COIN_PAY);
		} else if ("register".equals(name)) {
			Matrix.invokeActivity(this, call(259), callback);
		} else if ("alipay".equals(name)) {
			Matrix.invokeActivity(this, order(call(1035)), callback);
		} else if ("wxpay".equals(name)) {
			Matrix.invokeActivity(this, order(call(1036)), callback);
		} else if ("recharge".equals(name)) {
			Matrix.invokeActivity(this, order(call(1029)), callback);
		} else if ("quickpay".equals(name)) {
			Matrix.invokeActivity(this, order(call(1033)), callback);
		} else if ("feedback".equals(name)) {
			Matrix.invokeActivity(this, call(2059), callback);
		} else if ("weibo".equals(name)) {
			Matrix.execute(this, call(519).putExtra("share_url", "http://game.example/"), callback);
		} else if ("float".equals(name)) {
			Matrix.openFloatWindow(this);
		}
	}

	/** A fixed product and amount (in fen). */
	private static Intent order(Intent intent) {
		// "600" fen is 6.00 yuan. app_order_id is the same on every press.
		return intent.putExtra("amount", "600").putExtra("product_name", "gems").putExtra("product_id", "gems-60")
				.putExtra("app_name", "Example Game").putExtra("app_user_name", "hero")
				.putExtra("app_user_id", "hero-1").putExtra("app_order_id", "example-1")
				.putExtra("notify_uri", "http://game.example/notify");
	}
}
