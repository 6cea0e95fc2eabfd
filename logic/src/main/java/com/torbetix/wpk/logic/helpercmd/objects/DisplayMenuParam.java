package com.torbetix.wpk.logic.helpercmd.objects;

/** One option of a menu shown on the PED. */
public class DisplayMenuParam {

	/** The text of the option as the menu lists it. */
	private String menuText;

	public String getMenuText() {
		return menuText;
	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}
}
