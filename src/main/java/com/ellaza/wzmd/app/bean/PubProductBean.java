/*
 * Published-item record with a type id, pid, two titles, a date and a visit count. All of these
 * are read-only. The del flag is the exception: it has a setter and can change after the record is
 * built.
 */
package com.ellaza.wzmd.app.bean;

public class PubProductBean {
	private int typeId;
	private int pid;
	private boolean del;
	private String title;
	private String typeTitle;
	private String dt;
	private int visitedNum;

	public int getTypeId() {
		return typeId;
	}

	public int getPid() {
		return pid;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeTitle() {
		return typeTitle;
	}

	public String getDt() {
		return dt;
	}

	public int getVisitedNum() {
		return visitedNum;
	}
}
