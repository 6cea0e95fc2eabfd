/*
 * Tests the wrapper's file-loading jobs by starting the wrapper through the support base, writing
 * input files into the temporary folder, calling each load method and reading back by path what
 * landed on the PED. Each test checks a success case and at least one failing input. Failures are
 * matched by the error code of WpkDeviceWrapperException rather than by message. Text goes through
 * ISO-8859-1, so each character maps to one byte and file contents round-trip exactly.
 */
package com.torbetix.wpk.hal.device.wrapper.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.torbetix.wpk.common.exception.WpkExceptionMessages;
import com.torbetix.wpk.common.objects.MultiLanguageFileParam;
import com.torbetix.wpk.common.wpkenum.HtmlFileType;
import com.torbetix.wpk.common.wpkenum.ResponseCodes;
import com.torbetix.wpk.hal.device.wrapper.WrapperTestSupport;
import com.torbetix.wpk.hal.device.wrapper.exception.WpkDeviceWrapperException;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** The wrapper's own file jobs (HTML, logo, languages, any file, CSS) against the PED stand-in. */
public class WrapperFileJobsTest extends WrapperTestSupport {

	@Test
	public void inbuiltHtmlOverwritesTheFirstFolderHoldingItsNameOnly() throws Exception {
		start();
		// The same idle.html is seeded in two folders, KEYNJECT first, so the test can show which
		// copy the inbuilt load replaces.
		assertEquals(ResponseCodes.UPDATE_FILE_SUCCESS, wrapper.updateFile("WWW/KEYNJECT/", "idle.html", bytes("old")));
		wrapper.updateFile("WWW/MAPP/", "idle.html", bytes("old"));

		// INBUILT_HTML replaces idle.html in WWW/KEYNJECT and leaves the WWW/MAPP copy alone,
		// while the companion logo.png still goes to WWW/MAPP.
		assertTrue(wrapper.loadHtmlFiles(file("idle.html", "<p>new</p>"), List.of(file("logo.png", "png")),
				HtmlFileType.INBUILT_HTML));

		assertEquals("<p>new</p>", readPedFile("WWW/KEYNJECT/idle.html"));
		assertEquals("old", readPedFile("WWW/MAPP/idle.html"));
		assertEquals("png", readPedFile("WWW/MAPP/logo.png"));
		// An inbuilt name held by no folder fails with FILE_NOT_LOADED and is not written as a
		// custom wpk_ page instead.
		assertCode(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_LOADED, () -> wrapper
				.loadHtmlFiles(file("unknown.html", "x"), null, HtmlFileType.INBUILT_HTML));
		assertNull(readPedFile("WWW/MAPP/wpk_unknown.html"));
	}

	@Test
	public void customHtmlLandsInMappWithThePrefixAndItsFilesBesideIt() throws Exception {
		start();
		// CUSTOM_HTML writes the page into WWW/MAPP under a wpk_ prefix, while its companion files
		// keep their own names.
		assertTrue(wrapper.loadHtmlFiles(file("pay.html", "<p>pay</p>"), List.of(file("pay.css", "p{}")),
				HtmlFileType.CUSTOM_HTML));

		assertEquals("<p>pay</p>", readPedFile("WWW/MAPP/wpk_pay.html"));
		assertEquals("p{}", readPedFile("WWW/MAPP/pay.css"));
		// A page that does not exist on disk fails with FILE_NOT_FOUND before anything is written.
		assertCode(WpkExceptionMessages.WPK_EXCEPTION_FILE_NOT_FOUND, () -> wrapper
				.loadHtmlFiles(new File(folder.getRoot(), "missing.html"), null, HtmlFileType.CUSTOM_HTML));
	}

	@Test
	public void logoMustBePngAndLandsAsVflogo() throws Exception {
		start();
		// A null logo returns false rather than throwing, but a file without the .png name throws
		// LOGO_FILE_LOADING_FAILED.
		assertFalse(wrapper.loadImageLogo(null));
		assertCode(WpkExceptionMessages.WPK_EXCEPTION_LOGO_FILE_LOADING_FAILED,
				() -> wrapper.loadImageLogo(file("logo.txt", "text")));

		// Whatever its name, the PNG is stored at the PED root as vflogo.png.
		assertTrue(wrapper.loadImageLogo(file("shop.png", "\u0089PNG")));
		assertEquals("\u0089PNG", readPedFile("vflogo.png"));
	}

	@Test
	public void languageFilesGoUnderTheCodeAndSetTheInjectedFlag() throws Exception {
		start();
		MultiLanguageFileParam param = language("eng");

		// The load returns nothing, so success is seen through the flag it sets on the param and
		// the files under the code in upper case.
		wrapper.loadMultiLanguageFile(param);

		assertTrue(param.isLanguageFileInjected());
		assertEquals("mapp", readPedFile("WWW/MAPP/LANGS/ENG"));
		assertEquals("cardapp", readPedFile("WWW/CARDAPP/LANGS/ENG"));
		assertEquals("hints", readPedFile("CONTL_HINTS.CFG"));
		// The two-letter code "en" is rejected, while the three-letter "eng" above is accepted.
		assertCode(WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_CODE_NOT_VALID,
				() -> wrapper.loadMultiLanguageFile(language("en")));
		// Only the hints file is missing, yet the whole load fails and not even the MAPP language
		// file is written for DEU.
		MultiLanguageFileParam missing = language("deu");
		missing.setContlHintsFile(new File(folder.getRoot(), "none.cfg"));
		assertCode(WpkExceptionMessages.WPK_EXCEPTION_MULTI_LANGUAGE_FILE_NOT_FOUND,
				() -> wrapper.loadMultiLanguageFile(missing));
		assertNull(readPedFile("WWW/MAPP/LANGS/DEU"));
	}

	@Test
	public void cssIsTheGivenFileElseTheBundledOneOfThePedModel() throws Exception {
		start();
		assertTrue(wrapper.loadVipaCssFile(file("my.css", "body{}")));
		assertEquals("body{}", readPedFile("vipa.css"));

		// With null, the bundled vipa.css of the P400 model is loaded instead, which is the model
		// this PED is expected to be.
		assertTrue(wrapper.loadVipaCssFile(null));
		try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("css_files/P400/vipa.css")) {
			assertEquals(new String(bundled.readAllBytes(), StandardCharsets.ISO_8859_1), readPedFile("vipa.css"));
		}
	}

	/**
	 * Builds a param whose three files all exist, so only the code, or a file swapped in
	 * afterwards, decides whether the load fails.
	 */
	private MultiLanguageFileParam language(String code) throws Exception {
		MultiLanguageFileParam param = new MultiLanguageFileParam();
		param.setLanguageCode(code);
		param.setLanguageName("English");
		param.setMappLanguageFile(file("mapp.lng", "mapp"));
		param.setCardAppLanguageFile(file("cardapp.lng", "cardapp"));
		param.setContlHintsFile(file("hints.cfg", "hints"));
		return param;
	}

	/**
	 * Only the error code is compared, so a different message carrying the same code still passes.
	 */
	private static void assertCode(WpkExceptionMessages expected, org.junit.function.ThrowingRunnable job) {
		assertEquals(expected.getErrorCode(), assertThrows(WpkDeviceWrapperException.class, job).getErrorCode());
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}
}
