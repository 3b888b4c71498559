/*
 * Holds one product's detail data as plain fields with getters. Only img and items have setters,
 * so every other value can be filled only through direct field access and is read-only for
 * callers.
 */
package com.ellaza.wzmd.app.bean;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailBean {
	private int ID;
	private String ti;
	private String con;
	private String lnk;
	private String img;
	/**
	 * Starts as an empty list, so getItems returns null only after setItems(null).
	 */
	private List<ImgBean> items = new ArrayList<ImgBean>();
	private int collect;
	private String tele;
	private String contact;
	/**
	 * Both prices are kept as strings and returned unchanged; any number parsing or formatting
	 * happens in the caller.
	 */
	private String YHPrice;
	private String YLPrice;
	private int person;
	private int conPerson;
	private float score;
	private String cost;
	private String dt;
	private int number;
	private String address;
	private String categoryTitle;
	private int categoryId;
	private int visitNum;
	private String salary;
	private String company;
	private String require;

	public int getID() {
		return ID;
	}

	public String getTi() {
		return ti;
	}

	public String getCon() {
		return con;
	}

	public String getLnk() {
		return lnk;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public List<ImgBean> getItems() {
		return items;
	}

	/**
	 * Replaces the list reference outright; the previous list is neither cleared nor copied.
	 */
	public void setItems(List<ImgBean> items) {
		this.items = items;
	}

	public int getCollect() {
		return collect;
	}

	public String getTele() {
		return tele;
	}

	public String getContact() {
		return contact;
	}

	public String getYHPrice() {
		return YHPrice;
	}

	public String getYLPrice() {
		return YLPrice;
	}

	public int getPerson() {
		return person;
	}

	public int getConPerson() {
		return conPerson;
	}

	public float getScore() {
		return score;
	}

	public String getCost() {
		return cost;
	}

	public String getDt() {
		return dt;
	}

	public int getNumber() {
		return number;
	}

	public String getAddress() {
		return address;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getVisitNum() {
		return visitNum;
	}

	public String getSalary() {
		return salary;
	}

	public String getCompany() {
		return company;
	}

	public String getRequire() {
		return require;
	}
}
