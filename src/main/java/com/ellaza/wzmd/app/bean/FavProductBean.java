/*
 * Record with the ids inid, id and collectID, the text fields ti, con and dt, and a del flag. The
 * del flag is the only field with a setter.
 */
package com.ellaza.wzmd.app.bean;

public class FavProductBean {
	private int inid;
	private int id;
	private int collectID;
	private boolean del;
	private String ti;
	private String con;
	private String dt;

	public int getInid() {
		return inid;
	}

	public int getId() {
		return id;
	}

	public int getCollectID() {
		return collectID;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public String getTi() {
		return ti;
	}

	public String getCon() {
		return con;
	}

	public String getDt() {
		return dt;
	}
}
