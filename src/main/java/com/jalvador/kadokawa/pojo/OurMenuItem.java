/*
 * Menu entry holding a label, two int image values and a selection flag. The only constructor
 * takes the label and both images, so an entry cannot be built without them.
 */
package com.jalvador.kadokawa.pojo;

public class OurMenuItem {
	/**
	 * Starts false for each new entry until setSelected is called.
	 */
	private boolean isSelected;
	private String menuText;
	private int menuImagePath;
	private int menuImagePath2;
	
	public int getMenuImagePath2() {
		return menuImagePath2;
	}
	public void setMenuImagePath2(int menuImagePath2) {
		this.menuImagePath2 = menuImagePath2;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * Leaves isSelected at false; the two image values are stored as given.
	 */
	public OurMenuItem(String menuText, int menuImagePath,int menuImagePath2) {
		super();
		this.menuText = menuText;
		this.menuImagePath = menuImagePath;
		this.menuImagePath2 = menuImagePath2;
	}
	public String getMenuText() {
		return menuText;
	}
	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}
	public int getMenuImagePath() {
		return menuImagePath;
	}
	public void setMenuImagePath(int menuImagePath) {
		this.menuImagePath = menuImagePath;
	}  
	
}
