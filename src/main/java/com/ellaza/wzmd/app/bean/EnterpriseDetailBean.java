/*
 * Read-only detail record for an enterprise: text, address, link and image fields, an int iscoll
 * value and a list of ImgBean images.
 */
package com.ellaza.wzmd.app.bean;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseDetailBean {
	private String ti;
	private String content;
	private String tel;
	private String address;
	private String img;
	private String link;
	private int iscoll;
	/**
	 * Starts as an empty list, so callers can iterate over it even when no images were set.
	 */
	private List<ImgBean> item = new ArrayList<ImgBean>();

	public String getTi() {
		return ti;
	}

	public String getContent() {
		return content;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public int getIscoll() {
		return iscoll;
	}

	public List<ImgBean> getItem() {
		return item;
	}
}
