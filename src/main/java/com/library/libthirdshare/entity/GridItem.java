/*
 * Value holder whose two fields are set only by the constructor and exposed through getters.
 */
package com.library.libthirdshare.entity;

/**
 * One tile of the share grid: its icon and its label.
 */
public class GridItem {

	private int imageId;
	private String imageName;

	public GridItem(int imageId, String imageName) {
		this.imageId = imageId;
		this.imageName = imageName;
	}

	public int getImageId() {
		return imageId;
	}

	public String getImageName() {
		return imageName;
	}

}
