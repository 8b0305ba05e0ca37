/*
 * Mutable state of one placed face that callers read and rewrite in place through plain getters
 * and setters. No setter checks its value, so negative sizes or any angle are stored as given.
 */
package org.daldalix.trollface.model;

import android.graphics.Bitmap;

/**
 * A face placed on the picture. x and y are its centre; degree is its rotation around it.
 */
public class FaceSurface {
	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * Starts unrotated and is kept as given, not wrapped to a range; the editor tests set -90
	 * here.
	 */
	private int degree = 0;
	private boolean touched = false;
	/**
	 * Null until setImage is called, since the constructor sets only position and size.
	 */
	private Bitmap image;
	
	public FaceSurface(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public int getX() {
		return x;
	}
	
	public void setX(int x) {
		this.x = x;
	}
	
	public int getY() {
		return y;
	}
	
	public void setY(int y) {
		this.y = y;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getDegree() {
		return degree;
	}
	
	public void setDegree(int degree) {
		this.degree = degree;
	}
	
	public boolean isTouched() {
		return touched;
	}
	
	public void setTouched(boolean touched) {
		this.touched = touched;
	}
	
	public Bitmap getImage() {
		return image;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
}
