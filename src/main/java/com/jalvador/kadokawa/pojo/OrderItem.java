/*
 * Serializable holder for an item id, an int icon id, an icon path string and a category name. The
 * fields are public, so callers can bypass the accessors.
 */
package com.jalvador.kadokawa.pojo;

import java.io.Serializable;

public class OrderItem implements Serializable {
	public long id;
	public int icon_id;
	public String icon_path;
	public String category_name;
	
  
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getIcon_Id() {
		return icon_id;
	}
	/**
	 * Stores the int into icon_id, not into icon_path, despite the parameter's name.
	 */
	public void setIcon_Id(int iconPath) {
		this.icon_id = iconPath;
	}
	public String getIcon_path() {
		return icon_path;
	}
	public void setIcon_path(String iconPath) {
		this.icon_path = iconPath;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String categoryName) {
		this.category_name = categoryName;
	}
	
	
}
