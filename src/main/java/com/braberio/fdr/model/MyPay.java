/*
 * Plain data holder for one payment record: the payment time, type and order ids, the paying
 * client user's name, login name and phone number, the activity and building paid for, and three
 * price values. Every field has a bare getter and setter, so values start null and are stored
 * exactly as given.
 */
package com.braberio.fdr.model;

public class MyPay {
	private String paymentTime;
	private String paymentType;
	/**
	 * Two separate order identifiers are kept, paymentOrderId and orderCode; nothing here links
	 * one to the other.
	 */
	private String paymentOrderId;
	private String orderCode;
	private String clientUserName;
	private String clientUserLoginName;
	private String clientUserPhoneNumber;
	private String activityName;
	private String activityId;
	private String buildingId;
	private String buildingName;
	/**
	 * All three prices (activityPrice, activityDiscountPrice, price) are strings, and this class
	 * does no arithmetic or comparison on them, so a caller that totals or compares them must
	 * parse them first and handle null or non-numeric text.
	 */
	private String activityPrice;
	private String activityDiscountPrice;
	private String price;
	/**
	 * Building reference set independently of buildingId and buildingName; no setter keeps them in
	 * step.
	 */
	private Building action;
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getActivityDiscountPrice() {
		return activityDiscountPrice;
	}
	public void setActivityDiscountPrice(String activityDiscountPrice) {
		this.activityDiscountPrice = activityDiscountPrice;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getClientUserName() {
		return clientUserName;
	}
	public void setClientUserName(String clientUserName) {
		this.clientUserName = clientUserName;
	}
	public String getPaymentOrderId() {
		return paymentOrderId;
	}
	public void setPaymentOrderId(String paymentOrderId) {
		this.paymentOrderId = paymentOrderId;
	}
	public String getActivityPrice() {
		return activityPrice;
	}
	public void setActivityPrice(String activityPrice) {
		this.activityPrice = activityPrice;
	}
	
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getClientUserPhoneNumber() {
		return clientUserPhoneNumber;
	}
	public void setClientUserPhoneNumber(String clientUserPhoneNumber) {
		this.clientUserPhoneNumber = clientUserPhoneNumber;
	}
	public String getActivityName() {
		return activityName;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public String getPaymentTime() {
		return paymentTime;
	}
	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}
	public String getBuildingId() {
		return buildingId;
	}
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	public String getClientUserLoginName() {
		return clientUserLoginName;
	}
	public void setClientUserLoginName(String clientUserLoginName) {
		this.clientUserLoginName = clientUserLoginName;
	}
	public Building getAction() {
		return action;
	}
	public void setAction(Building action) {
		this.action = action;
	}
}
