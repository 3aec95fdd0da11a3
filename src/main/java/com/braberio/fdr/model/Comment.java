/*
 * Plain data holder for one comment: its text, an enabled flag, the building name, the posting
 * client user's name, login name, avatar and id, and its creation time. Each field has a bare
 * getter and setter with no checks, so every value starts null until set, and any string,
 * including an empty one, is kept exactly as given.
 */
package com.braberio.fdr.model;

public class Comment {
	private Integer commentId;
	private String content;
	/**
	 * Enabled is kept as text rather than a boolean; nothing here parses or limits its value.
	 */
	private String enabled;
	private String buildingName;
	private String clientUserName;
	private String clientUserLoginName;
	private String clientUserAvatar;
	private Integer clientUserId;
	private String creationTime;
	public String getClientUserAvatar() {
		return clientUserAvatar;
	}
	public void setClientUserAvatar(String clientUserAvatar) {
		this.clientUserAvatar = clientUserAvatar;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public String getClientUserName() {
		return clientUserName;
	}
	public void setClientUserName(String clientUserName) {
		this.clientUserName = clientUserName;
	}
	public Integer getClientUserId() {
		return clientUserId;
	}
	public void setClientUserId(Integer clientUserId) {
		this.clientUserId = clientUserId;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	public Integer getCommentId() {
		return commentId;
	}
	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
	}
	
	public String getClientUserLoginName() {
		return clientUserLoginName;
	}
	public void setClientUserLoginName(String clientUserLoginName) {
		this.clientUserLoginName = clientUserLoginName;
	}
	
}
