package config;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The Interfacing tab of the instance properties; the code names no setting for it yet.
 */
class Interfacing extends JPanel {

	public Interfacing() {
		this.setLayout(new GridBagLayout());
	}

}
