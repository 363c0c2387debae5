/*
 * Public fields for the balance, the custom item and the grid of fixed amounts, each item pairing
 * a coin amount with a description.
 */
package com.obnoren.protocol.binary;

import java.util.ArrayList;

/** Act 1030: the user's coin balance and the reward options. */
public class Response_1030 {

	public static class RewardItem {
		public int coin;
		public String desc;
	}

	public int resultState;
	public int coin;
	/** The typed amount's item; its coin is the minimum. */
	public RewardItem custom;
	public ArrayList<RewardItem> grids;

	/**
	 * True only when both parts are present and the grid has items; for example, an empty grid
	 * fails even when custom is set.
	 */
	public boolean checkLegal() {
		return custom != null && grids != null && !grids.isEmpty();
	}
}
