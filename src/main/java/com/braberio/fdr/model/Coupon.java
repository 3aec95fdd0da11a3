/*
 * Holds one coupon with every value as the server's text. Only couponId, price and description
 * have getters; the other fields are only set.
 */
package com.braberio.fdr.model;

/**
 * One of the user's coupons, all fields as the server's text.
 */
public class Coupon{
	private String couponId;
	private String clientUserId;
	private String code;
	private String price;
	private String description;
	/**
	 * Kept as a String, not a boolean, so it holds whatever the server sent.
	 */
	private String used;
	private String useTime;
	private String creationTime;
	public String getCouponId() {
		return couponId;
	}
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}
	public void setClientUserId(String clientUserId) {
		this.clientUserId = clientUserId;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	
}
