package com.braberio.fdr.model;

import java.io.Serializable;

/**
 * One page of a building's or activity's photo pager: the photo id, its caption and the text colour
 * shown over it.
 */
public class Photo implements Serializable{
	private String seq;
	private String activityId;
	private String buildingId;
	private String title;
	private String type;
	private String photo;
	private String description;
	private String color;
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	
}
