package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.pay.model.BankCard;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback2;

import java.util.ArrayList;

/**
 * The picker of the card to pay with: the user's cards, then a row to add a new card, and in the
 * float panel (MODE_FLOAT) a check box to use the coin balance. Picking card i sends 65295 with i;
 * the new-card row sends 65296.
 */
public class ChangePayTypeView extends LinearLayout {
	public static final String NEW_CARD = "new_card";
	public static final String MODE_FLOAT = "float";

	private final Activity activity;
	private final LinearLayout cardRows;
	private final CheckBox qihooBiCheck;
	private PayCallback2 listener;
	/**
	 * -1 means no card is picked.
	 */
	private int selected = -1;

	public ChangePayTypeView(Activity activity, Intent intent, String mode) {
		super(activity);
		this.activity = activity;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		cardRows = new LinearLayout(activity);
		cardRows.setOrientation(VERTICAL);
		addView(cardRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		qihooBiCheck = new CheckBox(activity);
		// The coin box is built in every mode but shown only in MODE_FLOAT.
		qihooBiCheck.setVisibility(MODE_FLOAT.equals(mode) ? VISIBLE : GONE);
		addView(qihooBiCheck, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 65281 landscape, 65282 portrait: the picker is laid out alike. */
	public void setLayoutMode(int mode) {
	}

	public void setScreenOrientation(int mode) {
		setLayoutMode(mode);
	}

	/** The cards, and the new-card row's label (no row when null; the default text when empty). */
	public void setBoundCardList(ArrayList cards, String newCardLabel) {
		cardRows.removeAllViews();
		// Null cards leave only the new-card row.
		for (int i = 0; cards != null && i < cards.size(); i++) {
			BankCard card = (BankCard) cards.get(i);
			// Row i is card i, so the index sent with 65295 is the card's place in the list.
			cardRows.addView(row(card.getBankName() + card.getCardTypeName() + " " + card.getTailNumber(), 65295, i));
		}
		if (newCardLabel != null) {
			// NEW_CARD and "" both get the default label. The index -1 marks the row as no card.
			cardRows.addView(row(NEW_CARD.equals(newCardLabel) || newCardLabel.isEmpty() ? "添加新的银行卡" : newCardLabel, 65296, -1));
		}
		// The pick is kept by place, so after a new list it marks whichever card now sits at that
		// index.
		setOnSelected(selected);
	}

	private TextView row(String text, final int code, final int index) {
		TextView row = new TextView(activity);
		row.setText(text);
		row.setTextColor(Color.DKGRAY);
		row.setMinHeight(DisplayUtil.dip2px(activity, 45));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only card rows change the pick; the new-card row leaves it as it was.
				if (code == 65295) {
					setOnSelected(index);
				}
				if (listener != null) {
					listener.onCallback(code, v, index);
				}
			}
		});
		return row;
	}

	public void setOnSelectListener(PayCallback2 listener) {
		this.listener = listener;
	}

	/** Marks card i as the one paying. */
	public void setOnSelected(int index) {
		selected = index;
		for (int i = 0; i < cardRows.getChildCount(); i++) {
			// -1, or an index past the rows, clears every mark.
			cardRows.getChildAt(i).setSelected(i == index);
		}
	}

	/** The coin balance beside the amount to pay (fen): usable when it covers part of it. */
	public void setQihooBalance(long balance, long amount) {
		// Whole yuan: a balance of 1999 fen shows "19元".
		qihooBiCheck.setText(balance / 100 + "元");
		// This only enables the box; whether it is checked is left to setQihooBiChecked.
		qihooBiCheck.setEnabled(balance > 0 && amount > 0);
	}

	public void setQihooBiChecked(boolean checked) {
		qihooBiCheck.setChecked(checked);
	}
}
