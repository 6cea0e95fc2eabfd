/*
 * Bundles one language's code, name, three File handles and an injected flag as plain fields;
 * every setter stores its argument as given, null included, and no method checks that the files
 * exist or match the code.
 */
package com.torbetix.wpk.common.objects;

import java.io.File;

/** The files of one display language and whether they were loaded to the PED. */
public class MultiLanguageFileParam {

	private String languageCode;
	private String languageName;
	/**
	 * The three files are independent: any may be left null, and nothing here requires all three
	 * before the injected flag is set.
	 */
	private File cardAppLanguageFile;
	private File contlHintsFile;
	private File mappLanguageFile;
	private boolean languageFileInjected;

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public File getCardAppLanguageFile() {
		return cardAppLanguageFile;
	}

	public void setCardAppLanguageFile(File cardAppLanguageFile) {
		this.cardAppLanguageFile = cardAppLanguageFile;
	}

	public File getContlHintsFile() {
		return contlHintsFile;
	}

	public void setContlHintsFile(File contlHintsFile) {
		this.contlHintsFile = contlHintsFile;
	}

	public File getMappLanguageFile() {
		return mappLanguageFile;
	}

	public void setMappLanguageFile(File mappLanguageFile) {
		this.mappLanguageFile = mappLanguageFile;
	}

	public boolean isLanguageFileInjected() {
		return languageFileInjected;
	}

	public void setLanguageFileInjected(boolean languageFileInjected) {
		this.languageFileInjected = languageFileInjected;
	}
}
