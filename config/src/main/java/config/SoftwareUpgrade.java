/*
 * Builds the software upgrade tab with an auto-upgrade checkbox, a disabled run-upgrade button and
 * a label showing YESEFTConfig.VersionForCountry. The label reads that value once, at
 * construction, so it must be set before this panel is created.
 */
package config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SoftwareUpgrade extends JPanel {

	JPanel Upgrade;
	JCheckBox Auto;
	JLabel version;
	JButton Runupgrade;

	public SoftwareUpgrade() {

		Upgrade = new JPanel();
		Auto = new JCheckBox("Auto Upgrade");
		version = new JLabel("Current Version: "+YESEFTConfig.VersionForCountry) ;
		Runupgrade = new JButton("RunUpgradenow");

		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = GridBagConstraints.LINE_START;
		// The negative left inset pulls the components left of their grid cell.
		gbc.insets.set(2, -100, 2, 10);
		gbc.ipady = 10;

		
		gbc.gridx = 0;
		gbc.gridy = 0;
		
		gbc.gridx=0;
		gbc.gridy = 1;
		gbc.insets.set(2, -100, 2, 10);
		gbc.ipady = 10;
		
		this.add(Auto, gbc);

		gbc.gridx=0;
		gbc.gridy = 2;
		gbc.insets.set(20, -100, 2, 20);
		this.add(Runupgrade, gbc);
		
		gbc.gridx=2;
		gbc.gridy = 2;
		gbc.insets = new Insets(2, 200, 0, 0);
		this.add(version, gbc);
// disable button
		Runupgrade.setEnabled(false);
	}

}
