package com.torbetix.wpk.hal.device.driver.impl.vipa.firmwareupgrade;

import com.torbetix.wpk.hal.device.driver.impl.vipa.commands.VipaCommands;
import com.torbetix.wpk.hal.device.driver.objects.ResetDevice;
import com.torbetix.wpk.physical.comm.PedConnection;
import com.torbetix.wpt.commons.logging.Logger;
import com.torbetix.wpt.commons.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Uploads a firmware package to the PED. The package is a folder holding a meta file (a
 * properties file) and the firmware files it names:
 *
 * <pre>
 * firmware_upgrade_device_serial = 123456789        the serial of the PED the package is for
 * firmware_upgrade_components = os,vipa              the components, in upload order
 * os_firmware_version = 1.0.0.2                      optional: the version the component brings
 * os_firmware_upgrade_files = os1.tgz,os2.tgz         the component's files, in upload order
 * os_firmware_upgrade_files_success = 1              written back after each file: how many are on the PED
 * </pre>
 *
 * A component is uploaded when its version differs from the PED's firmware version (or it names
 * none) and not all its files are on the PED yet. Each file goes to the PED under its own name
 * with the file commands (truncate and select, then update from offset 0); a retried upgrade starts
 * after the files the meta file counts as done.
 */
public class VipaFirmwareUpgrade {

	private static final Logger LOGGER = LoggerFactory.getLogger(VipaFirmwareUpgrade.class);

	private static final String DEVICE_SERIAL = "firmware_upgrade_device_serial";
	private static final String COMPONENTS = "firmware_upgrade_components";
	private static final String VERSION_SUFFIX = "_firmware_version";
	private static final String FILES_SUFFIX = "_firmware_upgrade_files";
	private static final String SUCCESS_SUFFIX = "_firmware_upgrade_files_success";
	private static final String LIST_SEPARATOR = ",";

	private final PedConnection pedConnection;

	private final Properties properties;

	public VipaFirmwareUpgrade(PedConnection pedConnection, Properties properties) {
		this.pedConnection = pedConnection;
		this.properties = properties;
	}

	/**
	 * Valid when the folder exists, the meta file names the device serial and at least one
	 * component, and every component names files that are all present in the folder.
	 */
	public boolean isFirmwarePackageValid(String packageDirectory) {
		if (packageDirectory == null || !new File(packageDirectory).isDirectory()
				|| properties.getProperty(DEVICE_SERIAL, "").trim().isEmpty() || getComponents().length == 0) {
			return false;
		}
		for (String component : getComponents()) {
			List<File> files = getFirmwareUpgradeFiles(component, packageDirectory);
			if (files.isEmpty()) {
				return false;
			}
			for (File file : files) {
				if (!file.isFile()) {
					LOGGER.error("ERROR_MSG", () -> "Firmware file not found " + file);
					return false;
				}
			}
		}
		return true;
	}

	/** True when the PED's serial is the one the package is for. */
	public boolean checkDeviceSerialFromPropertyFile(ResetDevice resetDevice) {
		String serialNumber = resetDevice == null ? null : resetDevice.getSerialNumber();
		return serialNumber != null && serialNumber.trim().equals(properties.getProperty(DEVICE_SERIAL, "").trim());
	}

	public String[] getComponents() {
		return split(properties.getProperty(COMPONENTS, "")).toArray(new String[0]);
	}

	public boolean isFirmwareUpgradeRequired(String component, ResetDevice resetDevice) {
		String version = properties.getProperty(component + VERSION_SUFFIX, "").trim();
		if (!version.isEmpty() && version.equals(resetDevice.getFirmwareVersion())) {
			return false;
		}
		return successCount(component) < split(properties.getProperty(component + FILES_SUFFIX, "")).size();
	}

	/**
	 * Uploads the component's files from successCount on, each tried once and then up to
	 * retryCount times more. After each file the count is written back to the meta file. False as
	 * soon as a file fails every try.
	 */
	public boolean upgradeFirmware(String component, int retryCount, ResetDevice resetDevice, File metaFile,
			int successCount, List<File> files) {
		LOGGER.info("PRINT_FIELD", () -> component, () -> resetDevice.getFirmwareVersion() + " -> "
				+ properties.getProperty(component + VERSION_SUFFIX, "?"));
		for (int i = successCount; i < files.size(); i++) {
			File file = files.get(i);
			boolean uploaded = false;
			for (int attempt = 0; attempt <= retryCount && !uploaded; attempt++) {
				uploaded = uploadFile(file);
			}
			if (!uploaded) {
				LOGGER.error("UPDATE_FILE_FAILED", file::getName);
				return false;
			}
			properties.setProperty(component + SUCCESS_SUFFIX, String.valueOf(i + 1));
			saveMetaFile(metaFile);
		}
		return true;
	}

	/** The component's files, in the package folder. */
	public List<File> getFirmwareUpgradeFiles(String component, String packageDirectory) {
		List<File> files = new ArrayList<>();
		for (String name : split(properties.getProperty(component + FILES_SUFFIX, ""))) {
			files.add(new File(packageDirectory, name));
		}
		return files;
	}

	private boolean uploadFile(File file) {
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			return VipaCommands.truncateAndSelectFile(file.getName(), pedConnection)
					&& VipaCommands.updateFile(data, 0, pedConnection);
		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex, file::getName);
			return false;
		}
	}

	private int successCount(String component) {
		return Integer.parseInt(properties.getProperty(component + SUCCESS_SUFFIX, "0").trim());
	}

	/** A file that cannot be written is logged; the upload goes on, but a retry starts earlier. */
	private void saveMetaFile(File metaFile) {
		try (OutputStream out = Files.newOutputStream(metaFile.toPath())) {
			properties.store(out, "Firmware upgrade package");
		} catch (IOException ex) {
			LOGGER.error("ERROR_MSG", ex, () -> metaFile);
		}
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<>();
		for (String item : list.split(LIST_SEPARATOR)) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}
}
