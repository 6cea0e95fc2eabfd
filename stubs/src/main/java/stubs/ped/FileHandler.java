package stubs.ped;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Part of the PED stand-in: the PED's files, kept in memory by name. It starts with the files of
 * stubs/ped/files.properties (name = content: the configuration files a PED ships with). Commands
 * (CLA 00): A4 04 select, A4 05 truncate (create) and select, D6 update the selected file at an
 * offset, B0 read the selected file at an offset, C0 binary status (tag 80 = size). The offset is
 * ((P1 &amp; 7F) &lt;&lt; 16) | (P2 &lt;&lt; 8) | the first data byte. A missing file gets 6A 82,
 * an update or read with no file selected 69 86.
 */
final class FileHandler implements CommandHandler {

	private static final byte[] NOT_FOUND = PedStandIn.reply(new byte[0], 0x6A, 0x82);

	private final Map<String, byte[]> files = new HashMap<>();
	private String selected;
	private boolean loaded;

	@Override
	public byte[] handle(Command command, PedStandIn ped) throws IOException {
		if (command.cla != 0x00) {
			return null;
		}
		loadInitialFiles();
		String name = new String(command.data, StandardCharsets.ISO_8859_1);
		if (command.ins == 0xA4 && (command.p1 == 0x04 || command.p1 == 0x05)) {
			if (command.p1 == 0x05) {
				files.put(name, new byte[0]);
				ped.record("FILE TRUNCATE " + name);
			} else if (!files.containsKey(name)) {
				return NOT_FOUND;
			}
			selected = name;
			return PedStandIn.OK;
		}
		if (command.ins == 0xC0) {
			byte[] file = files.get(name);
			if (file == null) {
				return NOT_FOUND;
			}
			byte[] size = { (byte) (file.length >> 24), (byte) (file.length >> 16), (byte) (file.length >> 8),
					(byte) file.length };
			return PedStandIn.reply(PedStandIn.tlv("80", size));
		}
		if (command.ins != 0xD6 && command.ins != 0xB0) {
			return null;
		}
		if (selected == null || command.data.length == 0) {
			return PedStandIn.reply(new byte[0], 0x69, 0x86);
		}
		int offset = ((command.p1 & 0x7F) << 16) | (command.p2 << 8) | (command.data[0] & 0xFF);
		byte[] file = files.get(selected);
		if (command.ins == 0xD6) {
			byte[] chunk = Arrays.copyOfRange(command.data, 1, command.data.length);
			file = Arrays.copyOf(file, Math.max(file.length, offset + chunk.length));
			System.arraycopy(chunk, 0, file, offset, chunk.length);
			files.put(selected, file);
			ped.record("FILE UPDATE " + selected + " " + chunk.length + " bytes at " + offset);
			return PedStandIn.OK;
		}
		int wanted = command.body.length > 2 ? command.body[2] & 0xFF : 0;
		int end = Math.min(file.length, offset + wanted);
		return PedStandIn.reply(Arrays.copyOfRange(file, Math.min(offset, end), end));
	}

	private void loadInitialFiles() throws IOException {
		if (loaded) {
			return;
		}
		loaded = true;
		Properties initial = new Properties();
		try (InputStream in = FileHandler.class.getResourceAsStream("files.properties")) {
			if (in != null) {
				initial.load(in);
			}
		}
		for (String name : initial.stringPropertyNames()) {
			files.put(name, initial.getProperty(name).getBytes(StandardCharsets.ISO_8859_1));
		}
	}
}
