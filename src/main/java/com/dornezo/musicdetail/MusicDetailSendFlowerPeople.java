/*
 * Holds the face image address of one person who sent flowers, through a plain setter and getter.
 */
package com.dornezo.musicdetail;

// 送花的人
public class MusicDetailSendFlowerPeople {
	private String faceUrl;

	public String getFaceUrl() {
		return faceUrl;
	}

	public void setFaceUrl(String faceUrl) {
		this.faceUrl = faceUrl;
	}
}
