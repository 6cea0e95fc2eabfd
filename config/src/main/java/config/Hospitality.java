package config;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The Hospitality tab of the instance properties; the code names no setting for it yet.
 */
class Hospitality extends JPanel {

	public Hospitality() {
		this.setLayout(new GridBagLayout());
	}

}
