package config;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The Canadian tab of the instance properties; the code names no setting for it yet.
 */
class Canadian extends JPanel {

	public Canadian() {
		this.setLayout(new GridBagLayout());
	}

}
