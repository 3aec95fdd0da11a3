/*
 * Holds one building or activity record as it arrives from the server. Every value is kept as text
 * except the boolean major, and photos and actions hold nested Photo and Building records. Every
 * field has a setter, but many have no getter, so those are filled here yet never read back
 * through this class.
 */
package com.braberio.fdr.model;

import java.io.Serializable;
import java.util.List;

/**
 * A building, or an activity held at one. Intents carry it, so it and Photo are Serializable.
 * photos are its photo pages; actions are a building's activities.
 */
public class Building implements Serializable{
	private String enabled;
	private String buildingName;
	private String pageUrl;
	private String lastUpdateTime;
	/**
	 * Prices stay as the server's text; nothing here parses or checks them as numbers.
	 */
	private String discountPrice;
	private String code;
	/**
	 * Start and end times are also kept as text, so any comparison or formatting falls to the
	 * callers.
	 */
	private String endTime;
	private String majorPhoto;
	private String photo;
	private String appPhoto;
	private String startTime;
	private String activityId;
	private String nameHtml;
	private String price;
	private String address;
	private String addressHtml;
	private String description;
	private String name;
	private String seq;
	private String creationTime;
	private String introduction;
	/**
	 * The only primitive field; it reads false until setMajor is called.
	 */
	private boolean major;
	private String buildingId;
	private List<Photo> photos;
	/**
	 * The same type nests inside itself, so an activity can be a Building in another Building's
	 * actions list; it is null until set.
	 */
	private List<Building> actions;
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setMajorPhoto(String majorPhoto) {
		this.majorPhoto = majorPhoto;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getAppPhoto() {
		return appPhoto;
	}
	public void setAppPhoto(String appPhoto) {
		this.appPhoto = appPhoto;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public void setNameHtml(String nameHtml) {
		this.nameHtml = nameHtml;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAddressHtml(String addressHtml) {
		this.addressHtml = addressHtml;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setMajor(boolean major) {
		this.major = major;
	}
	public String getBuildingId() {
		return buildingId;
	}
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	/**
	 * Returns the stored list itself, so a caller that changes the list changes this object too.
	 */
	public List<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
	public List<Building> getActions() {
		return actions;
	}
	public void setActions(List<Building> actions) {
		this.actions = actions;
	}
	
}
