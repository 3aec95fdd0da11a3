/*
 * Plain data holder pairing a client user (name, login name, phone number) with an activity and
 * building they registered for, plus a registration id and reserve and creation times. All ids and
 * times are held as strings behind bare accessors, so nothing is parsed, validated or defaulted,
 * and every field stays null until set.
 */
package com.braberio.fdr.model;

public class MyAction{
	private String registrationId;
	private String clientUserName;
	private String clientUserLoginName;
	private String clientUserPhoneNumber;
	private String activityName;
	private String activityId;
	private String buildingId;
	private String buildingName;
	/**
	 * Reserve time is stored as given text; no format is checked here.
	 */
	private String reserveTime;
	private String creationTime;
	/**
	 * Holds a Building object next to the flat buildingId and buildingName fields; the setters
	 * never copy between them, so the two can differ unless the caller fills both from the same
	 * source.
	 */
	private Building action;
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	
	public String getReserveTime() {
		return reserveTime;
	}
	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getRegistrationId() {
		return registrationId;
	}
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	public String getClientUserName() {
		return clientUserName;
	}
	public void setClientUserName(String clientUserName) {
		this.clientUserName = clientUserName;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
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
