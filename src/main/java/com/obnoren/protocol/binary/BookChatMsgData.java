/*
 * Public fields only, with no methods: a result state and a list of messages, each with a sender
 * and content.
 */
package com.obnoren.protocol.binary;

import java.util.ArrayList;

/** The user's book chat messages. */
public class BookChatMsgData {

	public static class Message {
		public String from;
		public String content;
	}

	public int resultState;
	public ArrayList<Message> msgList;
}
