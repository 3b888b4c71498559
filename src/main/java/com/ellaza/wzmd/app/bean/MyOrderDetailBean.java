/*
 * Read-only order detail with product title and ids, an image list, two price strings, buyer
 * count, order code and date, amount, paid money and content text.
 */
package com.ellaza.wzmd.app.bean;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailBean {
	private String ti;
	private int id;
	private int orderId;
	/**
	 * Starts empty, so the image list can be iterated even when no images were set.
	 */
	private List<ImgBean> item = new ArrayList<ImgBean>();
	private String YHPrice;
	private String YLPrice;
	private int buyerNum;
	private String orderCode;
	private String orderDate;
	private int amount;
	private String payMoney;
	private String con;

	public String getTi() {
		return ti;
	}

	public int getId() {
		return id;
	}

	public int getOrderId() {
		return orderId;
	}

	public List<ImgBean> getItem() {
		return item;
	}

	public String getYHPrice() {
		return YHPrice;
	}

	public String getYLPrice() {
		return YLPrice;
	}

	public int getBuyerNum() {
		return buyerNum;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public int getAmount() {
		return amount;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public String getCon() {
		return con;
	}
}
