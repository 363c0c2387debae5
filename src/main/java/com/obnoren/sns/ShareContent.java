/*
 * A mutable holder for what a share shows: title, text, link, image URL and an optional bitmap.
 * Every field may stay null, and nothing here checks them; WechatShareManager reads the title,
 * text, link and bitmap.
 */
package com.obnoren.sns;

import android.graphics.Bitmap;

public class ShareContent {
	private Bitmap bitmap;
	private String title;
	private String content;
	private String imageUrl;
	private String url;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
