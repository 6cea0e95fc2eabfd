package config;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * The AVS Rules tab of the instance properties; the code names no setting for it yet.
 */
class AVSRules extends JPanel {

	public AVSRules() {
		this.setLayout(new GridBagLayout());
	}

}
