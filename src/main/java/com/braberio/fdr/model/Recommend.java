/*
 * Serializable data holder for one recommendation entry that can point at a building and an
 * activity, with a type, description, sequence value, app photo path, creation time and enabled
 * state. Accessors are bare, so values are stored as given and nothing is derived from one field
 * to another.
 */
package com.braberio.fdr.model;

import java.io.Serializable;

public class Recommend implements Serializable{
	private String recommendId;
	private String type;
	private String description;
	private String buildingId;
	private String activityId;
	private String buildingName;
	/**
	 * Sequence value held as text; String.compareTo would put "10" before "9", so numeric ordering
	 * needs parsing first.
	 */
	private String seq;
	private String buildingResponse;
	private String creationTime;
	/**
	 * Because this field is not transient, serializing a Recommend with a non-null building needs
	 * Building to be Serializable as well, or ObjectOutputStream throws NotSerializableException.
	 */
	private Building building;
	/**
	 * Enabled exists twice: this boolean, which defaults to false, and enabledStr below; their
	 * setters are separate, so changing one leaves the other untouched.
	 */
	private boolean enabled;
	private String activityName;
	private String appPhoto;
	private String enabledStr;
	public String getAppPhoto() {
		return appPhoto;
	}
	public void setAppPhoto(String appPhoto) {
		this.appPhoto = appPhoto;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRecommendId() {
		return recommendId;
	}
	public void setRecommendId(String recommendId) {
		this.recommendId = recommendId;
	}
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	public String getBuildingResponse() {
		return buildingResponse;
	}
	public void setBuildingResponse(String buildingResponse) {
		this.buildingResponse = buildingResponse;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getEnabledStr() {
		return enabledStr;
	}
	public void setEnabledStr(String enabledStr) {
		this.enabledStr = enabledStr;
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
	public Building getBuilding() {
		return building;
	}
	public void setBuilding(Building building) {
		this.building = building;
	}
	
}
