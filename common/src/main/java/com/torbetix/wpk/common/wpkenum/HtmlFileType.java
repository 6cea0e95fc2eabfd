package com.torbetix.wpk.common.wpkenum;

/**
 * INBUILT_HTML replaces a page the PED already holds; CUSTOM_HTML (or null) uploads a new page
 * under the kernel's own prefix.
 */
public enum HtmlFileType {
	INBUILT_HTML,
	CUSTOM_HTML;
}
