/*
 * Pairs an order number with its JSON text, the two columns OrderDao writes to and reads from each
 * orderData row.
 */
package com.norvedex.core.model;

public class OrderInfo {
	
	private String jsonString = null;
	private String order_no = null;
     
	public String getJsonString() {
		return jsonString;
	}
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

}
