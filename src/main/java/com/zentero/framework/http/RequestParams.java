package com.zentero.framework.http;

import java.util.LinkedHashMap;

/** Form parameters of a coin-pay request, kept in the order they were put. */
public class RequestParams extends LinkedHashMap<String, String> {
}
