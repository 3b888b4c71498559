/*
 * Read-only product record with title, content, image, salary, company, date, cost and two price
 * fields, plus an int count. Prices, salary and cost are all stored as strings, so callers must
 * parse them before doing any arithmetic.
 */
package com.ellaza.wzmd.app.bean;

public class ProductBean {
	private int ID;
	private String ti;
	private String content;
	private String img;
	private String salary;
	private String company;
	private String date;
	private String salaryTitle;
	private String cost;
	private String YHPrice;
	private String YLPrice;
	private int count;

	public int getID() {
		return ID;
	}

	public String getTi() {
		return ti;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getSalary() {
		return salary;
	}

	public String getCompany() {
		return company;
	}

	public String getDate() {
		return date;
	}

	public String getSalaryTitle() {
		return salaryTitle;
	}

	public String getCost() {
		return cost;
	}

	public String getYHPrice() {
		return YHPrice;
	}

	public String getYLPrice() {
		return YLPrice;
	}

	public int getCount() {
		return count;
	}
}
