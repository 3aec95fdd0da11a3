package com.braberio.fdr.model;

/**
 * One day that can be picked for an activity sign-up.
 */
public class SignupDate{
	private String date;
	private boolean selected;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
}
