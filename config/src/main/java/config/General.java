package config;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The General tab of the instance properties; the code names no setting for it yet.
 */
class General extends JPanel {

	public General() {
		this.setLayout(new GridBagLayout());
	}

}
