/*
 * Builds API URLs. Example: act 5 with query "a=1" puts "5&a=1" after the API base, before
 * UrlBuilder.build.
 */
package com.cloud.reader.zone.personal;

import com.cloud.reader.common.UrlBuilder;

public class PersonalUrls {
	private static final String API = "https://reader.example/service/api.ashx?act=";

	/** The protocol URL of the act, with the query's params when given. */
	public static String buildUrl(int act, String query) {
		return UrlBuilder.build(API + act + (query != null ? "&" + query : ""));
	}
}
