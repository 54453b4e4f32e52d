/*
 * Shows a scrollable list of question cards, each of which reveals its answer when tapped. The
 * constructor shows a spinner and sends a query. Its callback parses the JSON reply into the
 * ordered titles list and the contents map, caches the raw reply and builds the cards. If the
 * reply is null, has empty content, has a nonzero error_code or fails to parse, populateFaqs
 * parses the cached reply instead, or an embedded default reply when nothing is cached.
 * buildFaqViews needs titles and contents filled first, and each card carries a FaqItemTag that
 * onClick reads to toggle it.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.net.RequestCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.LinkMovementMethodExt;
import com.qihoo.gamecenter.sdk.support.component.PageComponent;
import com.qihoo.gamecenter.sdk.support.cservice.request.FaqQueryRequest;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout is its own click listener for every card, and getView hands this same instance to the
 * page host.
 */
public class FAQLayout extends FrameLayout implements View.OnClickListener, PageComponent
{
	/**
	 * Supplies card backgrounds: one id is used for collapsed cards (at build time and on
	 * collapse) and another for expanded ones.
	 */
	private DrawableLoader helper;

	/**
	 * Per-card state stored with setTag, so the single shared onClick can reach that card's views
	 * and know whether it is open.
	 */
	public static class FaqItemTag
	{
		boolean expanded;

		int index;

		LinearLayout container;
		TextView titleView;
		TextView contentView;
	}

	private Activity activity;

	/**
	 * Titles in reply order; only non-blank titles enter, and buildFaqViews walks this list to
	 * decide which cards exist and in what order.
	 */
	private ArrayList titles = new ArrayList();
	/**
	 * Answer text keyed by the title's hashCode, so a lookup needs the exact title string; it is
	 * never cleared, and a repeated title keeps the content stored last.
	 */
	private SparseArray contents = new SparseArray();

	private CustProgressBar progressBar;

	/**
	 * Static, so every instance shares these values and each constructor overwrites them.
	 */
	private static int outerMarginV = 0;

	private static int sideMargin = 0;
	private static int innerMarginV = 0;

	public FAQLayout(Activity act)
	{
		super(act);
		this.activity = act;
		helper = DrawableLoader.getInstance(activity);
		// Starts the query before the margins below are computed from dip values.
		loadFaqs();

		outerMarginV = DisplayUtil.dipToPx(activity, 10.0f);
		sideMargin = DisplayUtil.dipToPx(activity, 8.0f);
		innerMarginV = DisplayUtil.dipToPx(activity, 6.0f);
	}

	private void loadFaqs()
	{
		// The spinner goes up before the request so the callback's hideLoading has a view to
		// remove.
		showLoading();
		FaqQueryCallback faqCallback = new FaqQueryCallback();
		new FaqQueryRequest(activity, null).query(faqCallback, "");
	}

	private class FaqQueryCallback extends RequestCallback
	{

		@Override
		public void onResult(String result, Context context)
		{
			super.onResult(result, context);
			SupportLog.info("FAQLayout", "FAQQueryCallBack, result = " + result);
			hideLoading();

			if (result != null)
			{
				try
				{
					JSONObject obj = new JSONObject(result);
					// "content" holds a nested object; getString returns its JSON text, which is
					// parsed again below.
					String contentstr = obj.getString("content");
					if (TextUtils.isEmpty(contentstr.toString()))
					{
						populateFaqs();
					}
					else
					{
						JSONObject outContObj = new JSONObject(contentstr);
						// optInt yields 0 when error_code is absent, so a missing code counts as
						// success.
						int errorCode = outContObj.optInt("error_code");

						if (errorCode == 0)
						{
							String faqsStr = outContObj.optString("faqs");
							if (!TextUtils.isEmpty(faqsStr))
							{
								// Titles are cleared only when a faqs list arrives, so an empty
								// faqs value keeps earlier titles.
								titles.clear();

								JSONArray faqs = new JSONArray(faqsStr);
								SupportLog.info("FAQLayout", "faqs.length = " + faqs.length());
								for (int i = 0; i < faqs.length(); i++)
								{
									JSONObject obj1 = faqs.getJSONObject(i);
									String title = obj1.getString("title");
									// Skips empty or whitespace-only titles such as "  "; each
									// kept title stores its answer under the title's hash.
									if ((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(title.trim())))
									{
										titles.add(title);

										String content = obj1.getString("content");
										contents.append(title.hashCode(), content);
									}
								}
							}

							// The whole raw reply is cached, not just the faqs, because
							// populateFaqs reparses the same top-level envelope.
							FaqCache.save(activity, -513, result);

							// With no usable titles the cards are not rebuilt, and the spinner has
							// already been removed.
							if (!titles.isEmpty())
							{
								buildFaqViews();
							}
						}
						else
						{
							populateFaqs();
						}
					}
				}
				catch (Exception e)
				{
					// Any parse failure, including a missing title or content key in one entry,
					// falls back to the cached or default data.
					SupportLog.error("FAQLayout", e.toString());
					populateFaqs();
				}
			}
			else
			{
				populateFaqs();
			}

		}

	};

	private void populateFaqs()
	{
		String faqsData = FaqCache.load(activity, -513);

		// 兜底
		if (TextUtils.isEmpty(faqsData))
		{
			// Used only when nothing is cached; it has the same envelope as a server reply, so the
			// parsing below handles both.
			faqsData = "{\"content\":{\"error_code\":0,\"faqs\":[{\"content\":\"亲爱的用户您好，如果您绑定了手机或邮箱，请到 http://account.example/findpwdwap 找回密码。若未绑定，请将您的资料发送至 support@help.example\r\n您需要提供以下资料：\r\n1.\t您所使用的星盒产品（如：星盒石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机号）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"1\",\"title\":\"1.\t如果忘记密码或者账号被盗怎么办？\"},{\"content\":\"亲爱的用户您好，修改密保信息，请登录 http://account.example/profile/accountsecurity ，若由于您中途更换了手机或邮箱，无法自行修改密保信息，请将您的个人资料发送到 support@help.example，我们会有工作人员帮您核实并修改。\r\n您需要提供以下资料：\r\n1.\t您所使用的星盒产品（如：星盒石器时代）\r\n2.\t您的登录账号或昵称（邮箱、用户名、手机号）\r\n3.\t您曾经使用过的密码（提供数量越多越容易核实您的身份）\r\n4.\t您的联系方式（姓名、QQ、MSN、Email、手机登）\r\n5.\t您账号的注册时间（如：2013/3/23，精确到日）\r\n6.\t您的注册地点（如：北京市朝阳区）\r\n7.\t您充值的订单号或充值卡号（至少3笔，若小于3笔则有几笔订单提交几笔）\r\n8.\t您的充值时间（如：2013/3/23/21:58，精确到分）\r\n9.\t您的设备标识符（查询方式：安卓手机按 *#06# ）\r\n10.\t您游戏中人物的角色信息（角色名称、所在区服）\r\n11.\t您游戏中的物品详情（装备、物品等）\",\"id\":\"2\",\"title\":\"2.\t如何修改我的密保邮箱或密保手机？\"},{\"content\":\"亲爱的用户您好，为了保证您的充值卡金额不丢失，我们已将您的充值卡金额转换成了星盒币，请查询您的星盒币余额，使用星盒币余额进行支付。\r\n当充值卡金额大于实际消费金额时，您可以成功支付，卡内的剩余金额将自动存入您的星盒币账户。若充值卡金额小于实际消费金额，您将会支付失败，卡内的金额将全部存为星盒币。\",\"id\":\"3\",\"title\":\"3.\t使用充值卡支付失败了，卡里的钱会丢吗？\"},{\"content\":\"亲爱的用户您好，由于您的手机操作系统版本为安卓2.3或以下版本，对于新功能兼容性较差。您可在调出支付密码输入页面时，按系统home键返回到系统主界面，再按程序切换键，切换回游戏，即可输入密码。建议您使用sogo输入法。如仍未解决，建议您使用其它方式进行充值。\",\"id\":\"4\",\"title\":\"4.\t使用星盒币支付，在输入支付密码时，没有键盘弹出怎么办？\"},{\"content\":\"亲爱的用户您好，遇到这种情况请到星盒的支付界面，点击“充值记录”，查看您本次的交易记录的详情，请通过客服系统“提意见”或 support@help.example 将“订单号”发送给我们，请尽量留下您的联系方式，方便我们与您核实信息。\",\"id\":\"5\",\"title\":\"5.\t我已经支付成功了，银行卡也扣钱了，但却没有获得游戏道具，怎么办？\"},{\"content\":\"亲爱的用户您好，如果您需要为星盒币充值，请登录 pay.example 进行充值操作。\",\"id\":\"6\",\"title\":\"6.\t如何给星盒币充值？\"}]},\"error_code\":\"0\",\"error_msg\":\"请求成功\"}";
		}

		try
		{
			JSONObject obj = new JSONObject(faqsData);
			String contentstr = obj.getString("content");
			if (TextUtils.isEmpty(contentstr.toString()))
			{
				// An empty content value shows the top-level error_msg as a toast instead of
				// cards.
				String errormsg = obj.getString("error_msg");
				ToastUtil.show(activity, errormsg, 0, Gravity.BOTTOM);
			}
			else
			{
				JSONObject outContObj = new JSONObject(contentstr);
				// Cleared before error_code is checked, so an error reply here leaves no titles
				// and no cards are built.
				titles.clear();
				int errorCode = outContObj.optInt("error_code");
				if (errorCode == 0)
				{
					String faqsStr = outContObj.optString("faqs");
					if (!TextUtils.isEmpty(faqsStr))
					{
						JSONArray faqs = new JSONArray(faqsStr);
						SupportLog.info("FAQLayout", "faqs.length = " + faqs.length());
						for (int i = 0; i < faqs.length(); i++)
						{
							JSONObject obj1 = faqs.getJSONObject(i);
							String title = obj1.getString("title");
							if ((!TextUtils.isEmpty(title)) && (!TextUtils.isEmpty(title.trim())))
							{
								titles.add(title);

								String content = obj1.getString("content");
								contents.append(title.hashCode(), content);
							}
						}
					}
				}
				else
				{
					// On this path the message comes from "error" inside content, not from the
					// top-level error_msg.
					String errormsg = outContObj.optString("error");
					if (!TextUtils.isEmpty(errormsg))
					{
						ToastUtil.show(activity, errormsg, 0, Gravity.BOTTOM);
					}
				}
			}
		}
		catch (Exception e)
		{
			SupportLog.error("FAQLayout", e.toString());
		}
		// Cards are built only when at least one title survived; otherwise the layout keeps its
		// current children.
		if (!titles.isEmpty()) buildFaqViews();
	}

	public void showLoading()
	{
		// The bar is reused: it is stopped and detached from any parent first, because adding a
		// view that already has a parent throws.
		if (progressBar == null)
			progressBar = new CustProgressBar(activity,"qihoo_loadingmotion.png");
		else
		{
			ViewParent parent = progressBar.getParent();
			progressBar.stopLoading();
			if ((parent != null) && ((parent instanceof ViewGroup))) ((ViewGroup) parent).removeView(progressBar);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = 17;
		progressBar.startLoading();
		addView(progressBar, params);
	}

	public void hideLoading()
	{
		if (progressBar != null)
		{
			ViewParent parent = progressBar.getParent();
			progressBar.stopLoading();
			if ((parent != null) && ((parent instanceof ViewGroup))) ((ViewGroup) parent).removeView(progressBar);
		}
	}

	@Override
	public void onHide()
	{
	}

	@Override
	public void refresh()
	{
		// Unlike loadFaqs this shows no spinner; the callback's hideLoading then just stops the
		// bar, which has no parent to leave.
		FaqQueryCallback faqCallback = new FaqQueryCallback();
		new FaqQueryRequest(activity, null).query(faqCallback, "");
	}

	@Override
	public View getView()
	{
		return this;
	}

	private void buildFaqViews()
	{
		// Drops the spinner and any earlier cards so repeated builds do not stack.
		removeAllViews();

		ScrollView scrollView = new ScrollView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		scrollView.addView(layout);

		for (int i = 0; i < titles.size(); ++i)
		{

			if (!TextUtils.isEmpty((CharSequence) titles.get(i)))
			{
				LinearLayout singleFaqLayout = new LinearLayout(activity);
				FaqItemTag tag = new FaqItemTag();
				singleFaqLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				lParams.setMargins(sideMargin, outerMarginV, sideMargin, outerMarginV);
				singleFaqLayout.setLayoutParams(lParams);

				// Cards start collapsed, so they use the collapsed background.
				singleFaqLayout.setBackgroundDrawable(helper.getDrawable(-1073741796));

				singleFaqLayout.setPadding(DisplayUtil.dipToPx(activity, 10.0f), DisplayUtil.dipToPx(activity, 13.0f), DisplayUtil.dipToPx(activity, 10.0f), DisplayUtil.dipToPx(activity, 10.0f));

				// lParams is one object, so the last setMargins before the addView calls decides
				// the margins: sideMargin sides, 4 dip top, innerMarginV bottom.
				lParams.setMargins(sideMargin, innerMarginV, sideMargin, innerMarginV);

				String title = (String) titles.get(i);

				TextView titleView = new TextView(activity);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setTextColor(Color.parseColor("#3588b7"));
				titleView.setText(title);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 16.0f));
				lParams.setMargins(sideMargin, DisplayUtil.dipToPx(activity, 4.0f), sideMargin, innerMarginV);

				TextView contentView = new TextView(activity);
				contentView.setTextColor(Color.BLACK);
				// Strips runs of carriage returns but keeps line feeds, so "a\r\nb" becomes
				// "a\nb"; the cast relies on every listed title having stored content.
				String replaceString = ((String) contents.get(title.hashCode())).replaceAll("\\r+", "");
				contentView.setText(replaceString);
				// Answers stay hidden until the card is tapped.
				contentView.setVisibility(View.GONE);
				contentView.setLineSpacing(20.0f, 1.0f);
				contentView.setLinkTextColor(-13421569);
				String model = Build.MODEL;
				// A model such as "MI 2A" matches and gets web links only; "MI 2S" lacks "2A" and
				// gets every link type.
				boolean isFilterAutoLink2A = (model.contains("MI")) && (model.contains("2A"));
				// 如果是小米2a就设置linkify.WEB_URLS
				if (isFilterAutoLink2A)
				{
					contentView.setAutoLinkMask(Linkify.WEB_URLS);
				}
				else
				{
					contentView.setAutoLinkMask(Linkify.ALL);
				}
				contentView.setLinksClickable(false);
				contentView.setMovementMethod(new LinkMovementMethodExt());
				contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.adjustTextSize(activity, 14.7f));

				singleFaqLayout.addView(titleView, lParams);
				singleFaqLayout.addView(contentView, lParams);

				tag = new FaqItemTag();
				tag.container = singleFaqLayout;
				tag.expanded = false;
				tag.titleView = titleView;
				tag.contentView = contentView;
				tag.index = i;

				// The tag is what onClick reads, so it must be set before the listener can fire.
				singleFaqLayout.setTag(tag);

				layout.addView(singleFaqLayout);

				singleFaqLayout.setOnClickListener(this);
			}
		}

		addView(scrollView);

	}

	@Override
	public void onClick(View v)
	{
		// The cast assumes this listener is attached only to the cards built above, each of which
		// carries a FaqItemTag.
		FaqItemTag tag = (FaqItemTag) v.getTag();

		if (!tag.expanded)
		{
			tag.contentView.setVisibility(View.VISIBLE);
			tag.container.setBackgroundDrawable(helper.getDrawable(-1073741795));
		}
		else
		{
			tag.contentView.setVisibility(View.GONE);
			tag.container.setBackgroundDrawable(helper.getDrawable(-1073741796));
		}
		// Padding is applied again after the background swap, because a new background drawable
		// can replace the view's padding with its own.
		tag.container.setPadding(DisplayUtil.dipToPx(activity, 10.0f), DisplayUtil.dipToPx(activity, 13.0f), DisplayUtil.dipToPx(activity, 10.0f), DisplayUtil.dipToPx(activity, 10.0f));

		// The flag flips after the view changes, so the next tap does the opposite.
		tag.expanded = !tag.expanded;
		v.setTag(tag);
	}

}
