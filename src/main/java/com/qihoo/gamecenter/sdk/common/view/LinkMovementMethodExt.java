package com.qihoo.gamecenter.sdk.common.view;

import android.text.method.LinkMovementMethod;

/** Opens the links of a text when they are tapped (FAQ answers). */
public class LinkMovementMethodExt extends LinkMovementMethod {
}
