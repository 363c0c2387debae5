/*
 * Public fields only, with no methods, so any code may read and set them.
 */
package com.obnoren.protocol.binary;

/** The answer to an action request. */
public class NdActionData {
	public int resultState;
	public boolean isActionNewStatus;
	public String message;
	public String errMsg;
}
