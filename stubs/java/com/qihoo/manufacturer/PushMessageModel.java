/*
 * Stand-in for the vendor push client's message (com.qihoo.manufacturer.PushMessageModel), part of
 * a separate product that can't be had here: the fields the SDK reads and writes.
 */
package com.qihoo.manufacturer;

public class PushMessageModel {
	public String messageId;
	public String content;
	public String title;
	public String description;
}
