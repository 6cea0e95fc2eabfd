package com.torbetix.wpk.common;

/** The style a menu is shown in on the PED; passed through to the menu command. */
public enum MenuStyle {
}
