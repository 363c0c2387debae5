/*
 * Public fields only: the user's profile, balances, sign-in flag, unread and task counters, two
 * links and a list of extra entries, each pairing a title with a link.
 */
package com.obnoren.protocol.binary;

import java.util.ArrayList;

/** Act 1001: the user's personal data. */
public class NdPersonalData {

	public static class Entry {
		public String title;
		/** The link the entry opens. */
		public String data;
	}

	public int resultState;
	public String nickName;
	public String userHeadImgUrl;
	/**
	 * The balances are floats, so fractional amounts can be held.
	 */
	public float userPandaCoin;
	public float userPandaGiftCoin;
	public boolean signIn;
	public int noReadCount;
	public int noReadCommentCount;
	public int noReadQACount;
	public int notDoTask;
	public String coinUrl;
	public String giftHintUrl;
	public ArrayList<Entry> extendEntryList;
}
