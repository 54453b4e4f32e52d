package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The details that go with a pay result to the float panel: parts joined by commas. */
public class PayExtras {
	private final List<String> parts = new ArrayList<String>();

	public void add(String part) {
		parts.add(part);
	}

	/** Every extra of a pay page's result. */
	public void fromIntent(Intent data) {
		// Null data, or data with no extras, adds nothing.
		Bundle extras = data == null ? null : data.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Keys come in the Bundle's own order, and a null value shows as "null".
				add(key + "=" + extras.get(key));
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// There's no comma before the first part, and commas inside a part aren't escaped.
			// "a=1" and "b=2" give "a=1,b=2".
			sb.append(sb.length() == 0 ? "" : ",").append(part);
		}
		return sb.toString();
	}
}
