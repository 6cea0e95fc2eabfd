/*
 * Builds the receipt settings tab. It holds fields for the receipt directory and the receipt width
 * in characters, checkboxes for printing, merchant receipts, customer prompts and the Vx670
 * terminal printer, and a combo listing the printers that the Java print service lookup reports.
 * The printer combo is enabled only while "Print Receipt" is ticked, through an action listener on
 * that checkbox. One GridBagConstraints object is reused for every add, so each placement sets
 * only the cell, width or insets that differ from the previous one.
 */
package config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import yes.yeseft.util.CommonUtil;

class Receipt extends JPanel implements ItemListener {

	JLabel jlbReceiptDir;
	JLabel jlbReceiptWidth;
	JTextField jtfReceiptDir;
	JTextField jtfReceiptWidth;
	JTextField jtfReceiptPort;
	JCheckBox jcbSocket, jcbprint, jcbVx670printer;
	JComboBox jcmbPrinter;
	JLabel jlbPrinter;
	int prsntsize;
	JPanel labelwidth;
	String yesPayHome = null;
	JCheckBox merchantReceipt,customerReceiptPrompt;

	
	public Receipt()
	{
		GridBagConstraints gbc ;
		this.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		
		yesPayHome  = CommonUtil.getYESEFTHomeFromEnv();
		// When the environment gives no home directory, the receipt dir field defaults to
		// c:/YESEFT.
		if(yesPayHome==null) {
			yesPayHome="c:/YESEFT";
		}
		
		jlbReceiptDir = new JLabel("Receipt dir");
		

		labelwidth = new JPanel(new GridLayout(2, 1));
		JLabel jlbWidth = new JLabel("Receipt width");
		JLabel jlbWidthUnit = new JLabel("(No. of chars)");
		labelwidth.add(jlbWidth);
		labelwidth.add(jlbWidthUnit);
		

		
		jtfReceiptDir = new JTextField(yesPayHome,25);
		// The default receipt width is 32 characters.
		jtfReceiptWidth = new JTextField("32",12);
		
		// Checkbox for getting the receipt from the Vx670 payment terminal
		jcbVx670printer = new JCheckBox("Vx670 Printer", false);
		jlbPrinter = new JLabel("Printer");
		jcbprint = new JCheckBox("Print Receipt", false);
		merchantReceipt = new JCheckBox("Print Merchant Receipt", true);
		customerReceiptPrompt = new JCheckBox("Prompt For Customer Receipt", false);
		
		// Passing null for both flavor and attributes asks for every installed print service.
		PrintService service[] = PrintServiceLookup.lookupPrintServices(null, null);

        String noPrinter[] = {"no printer" };
		jcmbPrinter = new JComboBox(noPrinter);
		// prsntsize works as a once-only flag: after the first real printer is added, the
		// placeholder is removed. The combo therefore holds either just "no printer" or only
		// printer names, and with two printers the count ends at 1, not 2.
		prsntsize=0;
		
		if (service.length != 0) {
			for(int i=0;i<service.length;i++) {
				jcmbPrinter.addItem(service[i].getName());
				if(prsntsize == 0)
					{
					prsntsize++;
					jcmbPrinter.removeItem("no printer");
					}
			}
		}
		jcmbPrinter.setEnabled(false);
		
	    ActionListener actionListener = new ActionListener() {
	      public void actionPerformed(ActionEvent actionEvent) {
	    	if(jcbprint.isSelected()){
	        	jcmbPrinter.setEnabled(true);
	    	}else
	    		jcmbPrinter.setEnabled(false);
	      }
	    };
	    jcbprint.addActionListener(actionListener);
		
		jcbSocket = new JCheckBox("Send Receipt to Socket", false);
		// This panel's itemStateChanged receives the socket checkbox's state changes.
		jcbSocket.addItemListener(this);
		
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(2, 20, 2, 20);
		gbc.ipady = 10;
		
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		this.add(jlbReceiptDir, gbc);
		
		// gridx stays 0 from the previous add, which puts the width label under the dir label.
		gbc.gridy = 1;
		this.add(labelwidth, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		this.add(jtfReceiptDir, gbc);

		gbc.gridx = 3;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		this.add(jcbprint, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		this.add(jtfReceiptWidth, gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		this.add(jlbPrinter, gbc);

		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		this.add(jcmbPrinter, gbc);
		
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		this.add(merchantReceipt, gbc);
		
		// Checkbox for getting the receipt from the Vx670 payment terminal
		gbc.gridy = 4;
		this.add(jcbVx670printer, gbc);
		
		// Checkbox for the customer receipt prompt
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		this.add(customerReceiptPrompt, gbc);
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		 ItemSelectable is = ie.getItemSelectable();		
		
		  // Only events from the socket checkbox are examined here.
		  if (is == jcbSocket) {
	            if (jcbSocket.isSelected()) {
	            }
	        }
	}

}
