/*
 * Holds the Type enum, whose two values name the request methods get and post.
 */
package com.cloud.reader.download;

public class RequestMethod {
	public enum Type {
		get, post
	}
}
