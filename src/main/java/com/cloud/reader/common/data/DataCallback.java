/*
 * Receives DataLoader results: the parsed object, or ERROR_NETWORK or ERROR_PARSE.
 */
package com.cloud.reader.common.data;

/** Called on the main thread with the request's id. */
public interface DataCallback<T> {
	void onSuccess(int id, T data, DataLoader.RequestInfo info);

	void onError(int id, int errorCode, DataLoader.RequestInfo info);
}
