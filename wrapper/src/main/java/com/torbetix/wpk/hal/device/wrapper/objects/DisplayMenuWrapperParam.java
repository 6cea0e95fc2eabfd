package com.torbetix.wpk.hal.device.wrapper.objects;

/** One option of a menu shown on the PED. */
public class DisplayMenuWrapperParam {

	/** The text of the option as the menu lists it. */
	private String menuText;

	public String getMenuText() {
		return menuText;
	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}
}
