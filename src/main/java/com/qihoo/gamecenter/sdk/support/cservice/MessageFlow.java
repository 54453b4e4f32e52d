/*
 * Builds a customer-service conversation screen: a vertical layout with a reply list above a
 * one-line input and a send button. Showing a topic clears the cache, restores the topic's saved
 * draft into the input and loads its replies in the background. The list's load callbacks page
 * newer or older replies, using the id at either end of the cache as the anchor. Sending posts the
 * trimmed text as a form and reloads the replies on success; any other outcome saves the text as
 * the topic's draft, and a server-reported error also locks input with a countdown. The items
 * array feeds the adapter and is rebuilt from the cache after each load, while the externally set
 * handler carries toasts and item-click messages.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpApi;
import com.qihoo.gamecenter.sdk.common.http.HttpServerAgentImpl;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DebugLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own list item-click, scroll and load listener, so paging requests from the list
 * arrive as loadNewer and loadOlder calls on this view.
 */
public class MessageFlow extends LinearLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener {

	private static final String TAG = MessageFlow.class.getSimpleName();

	/**
	 * Applies backgrounds to the input bar, the edit field and the send button, looked up by
	 * numeric resource keys.
	 */
	private final DrawableLoader themer;

	private Activity activity;
	/**
	 * Set through setHandler; showToast posts to it with no null check, while onItemClick skips
	 * its work when it is null.
	 */
	private Handler handler;

	private AutoLoadListView listView;
	private CustEditText inputEdit;
	private CustButton sendButton;

	/**
	 * Its id keys reply loads, drafts and feedback posts; loadNewer, loadOlder and sendReply read
	 * topic.id directly, so a non-null topic must be shown first.
	 */
	private ReplyItem topic;
	/**
	 * Array snapshot the adapter reads. Loads and resets replace the whole array rather than
	 * changing it in place.
	 */
	private ReplyItem[] items;
	private ReplyAdapter adapter;

	/**
	 * Ordered store of loaded replies whose first and last entries supply the paging anchors.
	 */
	private MessageCache cache;
	/**
	 * The one reply load in flight, or null once it has finished.
	 */
	private AsyncTask loadTask;
	
	/**
	 * Cleared on every showTopic; sendReply lets a send with empty input go ahead only while this
	 * is non-empty.
	 */
	private String draft;
	/**
	 * Draft text read from FaqCache for the current topic and placed in the input by showTopic.
	 */
	private String replyText;

	public MessageFlow(Context context, Intent intent) {
		super(context);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.themer = DrawableLoader.getInstance(this.activity);
		this.setOrientation(VERTICAL);
		this.setPadding(0, DisplayUtil.dip2px(this.activity, 38.0f), 0, 0);
		this.cache = new MessageCache(100);
		initViews();
	}

	private void initViews() {
		LayoutParams params = generateDefaultLayoutParams();
		// Weight 1 makes the list take all the height left after the fixed 47dp input bar.
		params.weight = 1.0f;
		this.listView = new AutoLoadListView(this.activity);
		this.listView.setOnItemClickListener(this);
		this.listView.setDivider(null);
		this.listView.setDividerHeight(DisplayUtil.dip2px(this.activity, 15.0f));
		this.listView.setOnLoadListener(this);
		this.listView.setOnScrollListener(this);
		// A transparent selector and cache hint stop the tap highlight and scroll fade from
		// painting color over the white list background.
		this.listView.setSelector(new ColorDrawable(0));
		this.listView.setCacheColorHint(0);
		this.listView.setBackgroundColor(Color.WHITE);
		this.addView(this.listView, params);
		
		LinearLayout editLayout = new LinearLayout(this.activity);
		editLayout.setGravity(Gravity.CENTER);
		editLayout.setOrientation(LinearLayout.HORIZONTAL);
		themer.setBackgroundResource(editLayout, -1073741790);
		editLayout.setPadding(DisplayUtil.dip2px(this.activity, 5.0f), DisplayUtil.dip2px(this.activity, 5.0f), DisplayUtil.dip2px(this.activity, 5.0f), DisplayUtil.dip2px(this.activity, 5.0f));
		this.addView(editLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this.activity, 47.0f)));
		
		this.sendButton = new CustButton(this.activity);
        this.sendButton.setText(StringResources.getString(StringResources.StringKey.cservice_btn_send));
        this.sendButton.setTextColor(Color.WHITE);
        // Send starts disabled; the text watcher enables it once the input holds non-blank text.
        this.sendButton.setEnabled(false);
        this.sendButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        this.themer.setStateBackgroundResources(this.sendButton, -1073741800, -1073741799, -1073741801);
        this.sendButton.setPadding(DisplayUtil.dip2px(this.activity, 10.0f), 0, DisplayUtil.dip2px(this.activity, 10.0f), 0);
        this.sendButton.applyStyle();
        this.sendButton.applyFont();
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
		this.sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 13.3f));
		
		this.inputEdit = new CustEditText(this.activity);
		this.inputEdit.setMaxLines(1);
		this.inputEdit.setGravity(Gravity.CENTER_VERTICAL);
		this.inputEdit.setHint(StringResources.getString(StringResources.StringKey.cservice_editor_hint));
		this.inputEdit.setHintTextColor(0xFFCCCCCC);
        // Input is capped at 1000 characters.
        this.inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
		this.inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.scaleTextSize(this.activity, 13.3f));
        this.inputEdit.applyStyle();
        this.inputEdit.applyFont();
		this.inputEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            // Blank input is cleared and disables Send. For example "  " trims to "", the field is
            // emptied and the button disabled; "a " trims to "a", the text stays as typed and the
            // button is enabled.
            public void afterTextChanged(Editable editable) {
                String value = MessageFlow.this.inputEdit.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    value = value.trim();
                    if (TextUtils.isEmpty(value)) {
                        // Setting the text here runs this watcher again; that pass sees an empty
                        // string and skips this branch, so there is no further recursion.
                        MessageFlow.this.inputEdit.setText("");
                    }
                }
                MessageFlow.this.sendButton.setEnabled(!TextUtils.isEmpty(value));
            }
        });
		// Zero width with weight 1 lets the edit field fill the row beside the wrap-content
		// button.
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        editParams.weight = 1.0f;
        editParams.leftMargin = DisplayUtil.dip2px(this.activity, 5.0f);
        editParams.rightMargin = DisplayUtil.dip2px(this.activity, 5.0f);
        editLayout.addView(this.inputEdit, editParams);
        this.themer.setBackgroundResource(this.inputEdit, -1073741789);
        this.inputEdit.setPadding(DisplayUtil.dip2px(this.activity, 7.0f), DisplayUtil.dip2px(this.activity, 5.0f), DisplayUtil.dip2px(this.activity, 7.0f), DisplayUtil.dip2px(this.activity, 5.0f));
        editLayout.addView(this.sendButton);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Clears the input, the cache and the items snapshot and dismisses the loading dialog; a load
	 * still in flight keeps running.
	 */
	public void reset() {
		this.inputEdit.setText("");
		this.inputEdit.clearFocus();
		this.cache.clear();
		this.items = new ReplyItem[0];
		hideLoading();
	}

	public void showTopic(ReplyItem topic) {
		this.draft = null;
		this.topic = topic;
		this.cache.clear();
        this.items = new ReplyItem[0];
        // Notifying first makes the list redraw from the empty array; dropping the adapter then
        // makes the next onLoaded create a new one and attach it to the list.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        this.adapter = null;
        if (this.topic != null) {
        	// With a null topic, replyText keeps its previous value and that value goes into the
        	// input.
        	this.replyText = FaqCache.getDraft(this.activity, this.topic.id);
        }
        if (this.inputEdit != null) {
        	this.inputEdit.setText(this.replyText);
        	this.inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEdit.requestFocus();
                }
            }, 200);
        }
        if (this.topic != null) {
            // The callback dismisses this dialog when the first page arrives. newer=false with
            // lastId 0 loads with no anchor and scrolls to the last row.
            showLoading("数据加载，请稍候...");
            loadReplies(this.topic.id, false,  0, new ReplyCallback() {
                @Override
                public void onDone(int code, String error) {
                    hideLoading();
                }
            });
        }
	}

	/**
	 * Only one load runs at a time: starting a new one cancels the one in flight. newer selects
	 * the update direction and lastId is the id of the reply to page from, where 0 means no
	 * anchor. The cache is changed on the UI thread once a load finishes, and the list gets an
	 * array snapshot of it.
	 */
	private void loadReplies(final int topicId, final boolean newer, final int lastId, final ReplyCallback callback) {
        // Cancelling with interruption keeps the old task's onPostExecute from running, so only
        // the newest load changes the cache.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AsyncTask<ReplyItem, Integer, List<ReplyItem>>() {
            @Override
            protected List<ReplyItem> doInBackground(ReplyItem... params) {
                // newer becomes the updated flag (1 or 0), and the anchor flag is its inverse,
                // which picks the toast shown when no posts come back.
                return fetchReplies(topicId, lastId, newer ? 1 : 0, !newer);
            }

            @Override
            protected void onPostExecute(List<ReplyItem> results) {
                // Newer results go to the front of the cache and older ones to the back, so the
                // first and last entries stay the paging anchors.
                if (newer) {
                    cache.addFirst(results);
                } else {
                    cache.addLast(results);
                }
                onLoaded(cache.toArray());
            }

            protected void onLoaded(Object[] result) {
            	SupportLog.info("message", "Legnth: ", result.length);
                // toArray yields Object[], so each element is cast back to ReplyItem into a new
                // array.
                items = new ReplyItem[result.length];
                for (int i = 0; i < result.length; i++) {
                    items[i] = (ReplyItem)result[i];
                }
                
                if (adapter == null) {
                    adapter = new ReplyAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                
                // Non-newer loads jump to the last row; posting defers the jump until the list has
                // handled the data change.
                if (!newer) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            int count = adapter.getCount();
                            listView.setSelection(count - 1);
                        }
                    });
                }
                
                listView.finishLoading(newer, true);
                // Cleared so the next loadReplies does not try to cancel a task that has already
                // finished.
                loadTask = null;
                if (callback != null) {
                    // In this method the callback is only called from here, with code 0 and an
                    // empty message.
                    callback.onDone(0, "");
                }
            }
        };
        loadTask.execute(new ReplyItem[0]);
    }
	
	/**
	 * Runs on the background thread: it GETs the replies URL built from the topic id, anchor id
	 * and updated flag, then reads error_code and content.posts from the JSON. Posts whose content
	 * is empty or only whitespace are skipped; for example contents "hi" and "  " yield one item.
	 * The result is null when the error code is non-zero, the posts array is empty or parsing
	 * fails, and toasts go through the handler because this is not the UI thread.
	 */
	private List<ReplyItem> fetchReplies(int id, int lastId, int updated, boolean anchor) {
		List<ReplyItem> list = null;
		final HttpApi request = HttpServerAgentImpl.getInstance(this.activity);
		String url = FaqCache.getRepliesUrl(activity, id, lastId, updated);
        String response = request.get(url);
        try {
            JSONObject data = new JSONObject(response);
            int error_code = data.getInt("error_code");
            if (error_code == 0) {
                JSONObject content = data.getJSONObject("content");
                JSONArray posts = content.getJSONArray("posts");
                int length = posts.length();
                if (length > 0) {
                    int last_id = content.getInt("last_id");
                    boolean more = content.getInt("more") == 1;
                    for (int i = 0; i < length; i++) {
                        // The list is created on the first post, so a non-empty posts array whose
                        // entries are all blank gives an empty list rather than null.
                        if (list == null) {
                            list = new ArrayList();
                        }
                        JSONObject post = posts.getJSONObject(i);
                        String str = post.getString("content");
                        if (!(TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim()))) {
                            ReplyItem t = new ReplyItem();
                            t.id = post.getInt("id");
                            t.time = post.getString("time");
                            t.content = str;
                            t.type = post.getInt("type");
                            t.attachmentUrl = post.getString("atta_url");
                            list.add(t);
                        }
                    }
                }
                else {
                	// The anchor flag picks which of two fixed messages the toast shows.
                	showToast(anchor ? "没有新的回复" : "没有更早的回复");
                }
            }
            else {
                showToast("获取失败，请稍后重试...");
            }
        } catch (JSONException e) {
        	SupportLog.info(TAG, "json parse exception!\n json: ", response, e.toString());
        }
        finally {
            // The URL and raw response are logged whether parsing succeeded or threw.
            SupportLog.info(TAG, "URL: ", url, "\nResult:\n", response);
        }
		return list;
	}

	/**
	 * Reads the outer items field directly, so replacing items and calling notifyDataSetChanged is
	 * how the list updates.
	 */
	private class ReplyAdapter extends BaseAdapter {

		public int getCount() {
			return items.length;
		}

		public ReplyItem getItemAt(int position) {
			return items[position];
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public long getItemId(int position) {
			// Row ids come from each ReplyItem's hashCode.
			return items[position].hashCode();
		}
		
		public View getView(int position, final View convertView, final ViewGroup parent) {
			View view = null;
			// A recycled row is rebound to the item at this position; for a new row, the value
			// returned by bind is used as the view.
			if (convertView != null) {
				((RepliedListItemView)convertView).bind(items[position]);
				view = convertView;
			} else {
				view = new RepliedListItemView(activity).bind(items[position]);
			}
			return view;
		}
	}
	
	/**
	 * Posts to the handler so the toast runs on the handler's thread, since fetchReplies calls
	 * this from a background thread.
	 */
	private void showToast(final String message) {
        this.handler.post(new Runnable() {
            public void run() {
                ToastUtil.show(activity, message);
            }
        });
    }
	
	/**
	 * Builds a UTF-8 form of app key, question text, topic id, user id and the current time in
	 * milliseconds as t, sends it with the account cookies, and returns the response string that
	 * sendReply parses.
	 */
	private String postFeedback(String question, int id) {
		final HttpExecutor request = HttpExecutor.create(activity);
		request.setCookies(AccountInfo.getCookies());
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("app_key", DisplayUtil.getAppKey(activity)));
        nameValuePairs.add(new BasicNameValuePair("question", question));
        nameValuePairs.add(new BasicNameValuePair("tid", String.valueOf(id)));
        nameValuePairs.add(new BasicNameValuePair("user_id", AccountInfo.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("t", String.valueOf(System.currentTimeMillis())));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	SupportLog.info(TAG, "encoding exceptiion", e);
        }
        
        // Each form field is logged only while debug logging is enabled.
        if (DebugLogger.enabled) {
        	for (NameValuePair item : nameValuePairs) {
        		SupportLog.info(TAG, item.getName(), "=", item.getValue());
        	}
        }
        
		return request.post("https://api.example/feedback/add.json", entity);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling on detach keeps onPostExecute from touching the list after the view has left
		// the window.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		this.inputEdit.clearFocus();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object object = parent.getAdapter().getItem(position);
		if (object != null && object instanceof ReplyItem) {
			if (this.handler != null) {
				ReplyItem item = (ReplyItem)object;
				if (item.clickable) {
					Message t = Message.obtain();
		            t.what = 4099;
		            t.obj = item;
		            this.handler.sendMessage(t);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {

	}

	@Override
	public void onScroll(AbsListView view, int pos, int count, int limit) {

	}

	@Override
	public void loadNewer() {
		int lastId = 0;
		Object object = this.cache.getFirst();
		 if (object != null && object instanceof ReplyItem) {
			 lastId = ((ReplyItem)object).id;
		 }
		 loadReplies(this.topic.id, true, lastId, null);
	}

	@Override
	public void loadOlder() {
		int lastId = 0;
		Object object = this.cache.getLast();
		 if (object != null && object instanceof ReplyItem) {
			 lastId = ((ReplyItem)object).id;
		 }
		loadReplies(this.topic.id, false, lastId, null);
	}
	
	/**
	 * Completion hook for loadReplies, called on the UI thread after the list has been updated.
	 */
	private interface ReplyCallback {
        void onDone(int code, String error);
    }
	
	/**
	 * LoadingDialog.INSTANCE is shared, so a dismiss from any path hides whichever dialog is
	 * showing.
	 */
	private void showLoading(final String message) {
        LoadingDialog.INSTANCE.show(activity, message);
    }
    
    private void hideLoading() {
        LoadingDialog.INSTANCE.dismiss();
    }
    
    /**
     * Number of countdown ticks already shown; 0 means no countdown is running.
     */
    private int countdown = 0;
    
    // Locks the input for five seconds, showing the remaining seconds on the send button.
    private void startCountdown(long delay) {
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Traced from startCountdown(0): the first tick disables both views and shows 5s,
                // then one tick per second shows 4s, 3s, 2s and 1s; the tick after 1s resets the
                // counter, restores a fixed label and re-enables input.
                if (countdown >= 5) {
                    countdown = 0;
                    sendButton.setText("发送");
                    sendButton.setEnabled(true);
                    inputEdit.setEnabled(true);
                    return;
                }
                if (countdown == 0) {
                    sendButton.setEnabled(false);
                    inputEdit.setEnabled(false);
                }
                sendButton.setText((5 - countdown) + "s");
                countdown++;
                startCountdown(1000L);
            }
        }, delay);
    }
    
    private void sendReply() {
        final String text = this.inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(this.draft)) {
            return;
        }
        int id = 0;
        // The id of the newest cached reply, captured before posting, is the anchor for reloading
        // once the send succeeds.
        Object item = cache.getLast();
        if (item != null && (item instanceof ReplyItem)) {
            id = ((ReplyItem) item).id;
        }
        final int replyId = id;
        
        new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                showLoading(StringResources.getString(StringResources.StringKey.cservice_msg_sending));
            }

            @Override
            protected String doInBackground(String... params) {
                // params[0] is the trimmed text passed to execute.
                return postFeedback(params[0], MessageFlow.this.topic.id);
            }

            @Override
            protected void onPostExecute(String result) {
                onResult(result);
            }
            
            protected void onResult(String response) {
            	SupportLog.info(TAG, "json: ", response);
                try {
                    JSONObject data = new JSONObject(response);
                    // A missing outer error_code defaults to -1 and is handled as a failure.
                    int error_code = data.optInt("error_code", -1);
                    if (error_code == 0) {
                        JSONObject content = data.getJSONObject("content");
                        int status = content.getInt("error_code");
                        String error = content.optString("error");
                        
                        if (status == 0) {
                            int ok = content.getInt("is_ok");
                            if (ok == 1) {
                                // On success the replies are reloaded from replyId, the callback
                                // dismisses the dialog and empties the input, and the stored draft
                                // is removed; the return skips the hideLoading and saveDraft
                                // below.
                                loadReplies(MessageFlow.this.topic.id, false, replyId, new ReplyCallback() {
                                    @Override
                                    public void onDone(int code, String errorMessage) {
                                        hideLoading();
                                        inputEdit.setText("");
                                    }
                                });
                                FaqCache.clearDraft(activity, MessageFlow.this.topic.id);
                                return;
                            } else {
                                showToast(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
                            }
                        } else { // content/error_code != 0
                            if (TextUtils.isEmpty(error)) {
                                showToast(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
                            } else {
                                showToast(content.getString("error"));
                            }
                            // Only a server-reported error inside content starts the input lock.
                            startCountdown(0L);
                        }
                    } else { // data/error_code != 0
                        showToast(StringResources.getString(StringResources.StringKey.cservice_msg_send_failure));
                    }
                } catch (JSONException e) {
                	SupportLog.info(TAG, "json parse exception!\n json: ", response, e.toString());
                }
                // All other outcomes, JSON parse failures included, end here: the dialog is
                // dismissed and the sent text is saved as the topic's draft for showTopic to
                // restore.
                hideLoading();
                FaqCache.saveDraft(activity, MessageFlow.this.topic.id, text);
            }
        }.execute(text);
    }

}
