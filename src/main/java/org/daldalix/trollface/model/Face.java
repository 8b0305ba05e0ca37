/*
 * Keeps the three values passed to the constructor and returns them unchanged. With no setters
 * they never change afterwards, and nothing checks them, so a null name stays null.
 */
package org.daldalix.trollface.model;

/**
 * A face of the picker: the drawable added to the picture, its preview and its name.
 */
public class Face {
	private int resourceImage;
	private int resourceImagePreview;
	private String name;
	
	public Face(int resourceImage, int resourceImagePreview, String name) {
		this.resourceImage = resourceImage;
		this.resourceImagePreview = resourceImagePreview;
		this.name = name;
	}
	
	public int getResourceImage() {
		return resourceImage;
	}
	
	public int getResourceImagePreview() {
		return resourceImagePreview;
	}
	
	public String getName() {
		return name;
	}
}
