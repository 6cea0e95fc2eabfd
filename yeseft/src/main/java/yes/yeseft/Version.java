package yes.yeseft;

import java.io.FileOutputStream;

////////////////////////////////////////////////////////////////////////////
//
//        Version numbers
//
////////////////////////////////////////////////////////////////////////////

/**  
 * Version number
 * 
 ***/
public class Version
{
	public static String version="4100";
	static public String getVersion() 	{ return version; }
	static public String getEVTVersion() 	{ return "4.1.00"; }

	public static void main(String argv[])
	{
		// A write error ends main with that error, so the file is never missing or incomplete
		// after a normal exit.
		try {
       			// Creates or overwrites version.txt in the working directory with the bare version
       			// string.
       			FileOutputStream os = new FileOutputStream("version.txt");
			os.write(getVersion().getBytes());
			os.close();
		} catch (Exception e) {
			throw new IllegalStateException("version.txt not written", e);
		}
	}
}
