/*
 * Builds the settings window through its main methods and checks its border title, tab titles and
 * version label, then checks that the Receipt print box enables and disables the printer list.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.junit.Test;

import yes.yeseft.Version;

/**
 * The settings window's jobs; runs under a display (xvfb-run) with YESEFT_HOME set by the pom.
 */
public class TabbedPaneTest {

	@Test
	public void mainOpensInstancePropertiesWithItsTabsAndTheVersionInTheHome() {
		Version.main(new String[0]);
		TabbedPane.main(new String[0]);
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			// If no visible frame matches, frame stays null and the test fails with a
			// NullPointerException.
			if (f.isVisible() && f instanceof JFrame && ((JFrame) f).getContentPane() instanceof TabbedPane) {
				frame = (JFrame) f;
			}
		}
		try {
			TabbedPane pane = (TabbedPane) frame.getContentPane();
			assertEquals("Instance Properties", ((TitledBorder) pane.getBorder()).getTitle());
			JTabbedPane tabs = pane.tabpane;
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < tabs.getTabCount(); i++) {
				// Strips markup, so a title set as "<html><b>General</b></html>" compares as
				// "General".
				titles.add(tabs.getTitleAt(i).replaceAll("<[^>]*>", ""));
			}
			assertEquals(List.of("General", "Interfacing", "Receipt", "AVS Rules", "Hospitality", "Software Upgrade"), titles);
			assertEquals("Current Version: " + Version.getVersion(), pane.objSoftwareUpgrade.version.getText());
		} finally {
			// Runs even when an assertion fails, so the frame does not outlive the test.
			frame.dispose();
		}
	}

	@Test
	public void printReceiptTogglesThePrinterList() {
		Receipt receipt = new Receipt();
		assertFalse(receipt.jcmbPrinter.isEnabled());
		// Each click flips the checkbox, so the second click returns the list to disabled.
		receipt.jcbprint.doClick();
		assertTrue(receipt.jcmbPrinter.isEnabled());
		receipt.jcbprint.doClick();
		assertFalse(receipt.jcmbPrinter.isEnabled());
	}
}
