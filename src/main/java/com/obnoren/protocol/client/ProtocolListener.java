/*
 * ProtocolClient always passes a null tag, and may call onSuccess twice for one URL, first with
 * fromCache true.
 */
package com.obnoren.protocol.client;

import java.util.Date;

/** Called on the main thread. */
public interface ProtocolListener<T> {
	void onError(String url, Object tag, Exception e);

	void onSuccess(String url, Object tag, Date date, T data, boolean fromCache);
}
