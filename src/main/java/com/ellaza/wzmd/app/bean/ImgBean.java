/*
 * Holds one image string; it implements Serializable, so it can be written with Java
 * serialization, for example as an Intent extra.
 */
package com.ellaza.wzmd.app.bean;

import java.io.Serializable;

public class ImgBean implements Serializable {
	private String img;

	public String getImg() {
		return img;
	}
}
