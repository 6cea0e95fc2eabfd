/*
 * Runs Version.main with no arguments and checks that version.txt in the working directory holds
 * 4100, deleting the file even on failure.
 */
package yes.yeseft;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class VersionTest {

	@Test
	public void mainWritesTheVersionToVersionTxt() throws Exception {
		File file = new File("version.txt");
		try {
			Version.main(new String[0]);
			assertEquals("4100", new String(Files.readAllBytes(file.toPath())));
		} finally {
			file.delete();
		}
	}
}
