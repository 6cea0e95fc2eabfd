/*
 * Assembles the instance properties panel. It builds each settings panel and loads the text of
 * version.txt under the home directory into YESEFTConfig.VersionForCountry. It then adds six of
 * the panels as tabs with Alt-key mnemonics, inside a titled etched border. main shows the panel
 * in a frame that exits the program when closed.
 */
package config;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;

import yes.yeseft.Version;
import yes.yeseft.util.CommonUtil;

public class TabbedPane extends JPanel {

	General objGeneral;
	Interfacing objInterfacing;
	Receipt objReceipt;
	AVSRules objAVS;
	Hospitality objHospitality;
	SoftwareUpgrade objSoftwareUpgrade;
	Canadian objCanadian;
	
	JTabbedPane tabpane = new JTabbedPane();
    public TabbedPane()
    {
          super();
          
          objGeneral = new General();
          objInterfacing = new Interfacing();
          objReceipt = new Receipt();
          objAVS = new AVSRules();
          objHospitality = new Hospitality();
          
          // read the version before building the upgrade tab, which displays it
          softwareUpgradeVersion();
          objSoftwareUpgrade  = new SoftwareUpgrade() ;
          
          objCanadian = new Canadian();

          String general = "<html><u>G</u>eneral</html>";
          tabpane.addTab(general, objGeneral);
          // Mnemonic indexes follow the order of the addTab calls, so moving a tab means
          // renumbering every later setMnemonicAt. The underlined letter in each HTML title
          // matches its key.
          tabpane.setMnemonicAt(0, KeyEvent.VK_G);

          String interfacing = "<html><u>I</u>nterfacing</html>";
          tabpane.addTab(interfacing, objInterfacing);
          tabpane.setMnemonicAt(1, KeyEvent.VK_I);

          String receipt = "<html><u>R</u>eceipt</html>";
          tabpane.addTab(receipt, objReceipt);
          tabpane.setMnemonicAt(2, KeyEvent.VK_R);

          String avsRules = "<html>A<u>V</u>S Rules</html>";
          tabpane.addTab(avsRules,objAVS);
          tabpane.setMnemonicAt(3, KeyEvent.VK_V);

          String hospitality = "<html><u>H</u>ospitality</html>";
          tabpane.addTab(hospitality,objHospitality);
          tabpane.setMnemonicAt(4, KeyEvent.VK_H);
          
          String swUpgrade="<html>Software <u>U</u>pgrade</html>";
          tabpane.addTab(swUpgrade,objSoftwareUpgrade);
          tabpane.setMnemonicAt(5,KeyEvent.VK_U);
          
          this.add(tabpane);
          this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),"Instance Properties"));
    }

    public static void main(String[] args) {
          JFrame frame = new JFrame();

          frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          JComponent cpane = new TabbedPane();
          // A content pane must be opaque for Swing to paint its background.
          cpane.setOpaque(true);
          frame.setContentPane(cpane);

          //Display the window.
          frame.pack();
          frame.setVisible(true);
    }
    // Reads the version shown on the upgrade tab from version.txt
    private void softwareUpgradeVersion(){
    	FileInputStream fin=null;
    	try{
    		String yesPayHome = CommonUtil.getYESEFTHomeFromEnv();
			if(yesPayHome==null) {
				yesPayHome="c:/YESEFT";
			}
            File f =CommonUtil.getFile(yesPayHome + "/version.txt");
 	 	    // Because the file is created when missing, a first run reads it as empty and the
 	 	    // version label is blank. The fallback below applies only on an IOException.
 	 	    if(!f.exists())
 	 	    	f.createNewFile();
 	 	    
		    fin = new FileInputStream(yesPayHome + "/version.txt");
		    // available() is taken as the whole file size, and every byte becomes the version text
		    // in the platform default charset, including any trailing newline.
		    byte[] b =new byte[fin.available()];
		    fin.read(b);
		    YESEFTConfig.VersionForCountry = new String(b);
			System.out.println("VersionForCountry :: "+YESEFTConfig.VersionForCountry);
		   
    	}catch(IOException e){
    		// On any I/O error, the value from Version.getVersion() is used instead.
    		YESEFTConfig.VersionForCountry=Version.getVersion();
    		e.printStackTrace();
    		
    	}finally{
    		// Close errors are ignored because the version has already been read or defaulted.
    		try{
    			if(fin!=null)
    				fin.close();
    		}catch(IOException e){
    			
    		}
    	}
    }
}
