/*
 * Serializable holder for three independent strings, imageUrl, localUrl and imageName, with plain
 * getters and setters and no parsing or checks. The fixed serialVersionUID keeps serialized forms
 * compatible while the fields stay the same.
 */
package com.jalvador.kadokawa.pojo;

import java.io.Serializable;

public class Gimage implements Serializable{
	
	private static final long serialVersionUID = -3626126465501973709L;
	
	private String imageUrl;
	private String localUrl;
	private String imageName;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getLocalUrl() {
		return localUrl;
	}
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	

}
