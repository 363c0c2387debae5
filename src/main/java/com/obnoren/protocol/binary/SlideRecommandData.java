/*
 * Public fields only: a result state and the list of entries, each with an id, a type, a title and
 * a link target.
 */
package com.obnoren.protocol.binary;

import java.util.ArrayList;

/** Act 1019: the side menu's recommendations. */
public class SlideRecommandData {

	public static class RecommandEntry {
		public long id;
		public int type;
		public String title;
		public String href;
	}

	public int resultState;
	public ArrayList<RecommandEntry> recommandEntryList;
}
