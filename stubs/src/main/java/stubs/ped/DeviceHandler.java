package stubs.ped;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the PED stand-in: the PED's identity and settings. D0 00 (P1 01 hard, else soft reset)
 * answers with the settings serial (9F1E), ptid (9F1C), firmware (DF0D "RELEASE" then DF7F) and,
 * when sred is true, DFDB0E. DD 20 answers the SRED state the same way (DFDB0E only when on).
 * D2 D0 selects the display language given in DFA222 (three letters, else 9F 22).
 */
final class DeviceHandler implements CommandHandler {

	@Override
	public byte[] handle(Command command, PedStandIn ped) {
		if (command.is(0xD0, 0x00)) {
			ped.record("RESET " + (command.p1 == 0x01 ? "hard" : "soft"));
			return PedStandIn.reply(PedStandIn.concat(PedStandIn.tlv("9F1E", ascii(ped, "serial", "123456789")),
					PedStandIn.tlv("9F1C", ascii(ped, "ptid", "12345678")),
					PedStandIn.tlv("DF0D", PedStandIn.ascii("RELEASE")),
					PedStandIn.tlv("DF7F", ascii(ped, "firmware", "1.0.0.1")), sred(ped)));
		}
		if (command.is(0xDD, 0x20)) {
			return PedStandIn.reply(sred(ped));
		}
		if (command.is(0xD2, 0xD0)) {
			byte[] data = command.data;
			int at = indexOf(data, PedStandIn.hex("DFA222"));
			String language = at < 0 || at + 3 >= data.length ? ""
					: new String(Arrays.copyOfRange(data, at + 4, Math.min(data.length, at + 4 + (data[at + 3] & 0xFF))),
							StandardCharsets.ISO_8859_1);
			if (!language.matches("[A-Za-z]{3}")) {
				return PedStandIn.reply(new byte[0], 0x9F, 0x22);
			}
			ped.setSetting("language", language.toUpperCase());
			ped.record("LANGUAGE " + language.toUpperCase());
			return PedStandIn.OK;
		}
		return null;
	}

	private static byte[] ascii(PedStandIn ped, String key, String defaultValue) {
		return PedStandIn.ascii(ped.setting(key, defaultValue));
	}

	private static byte[] sred(PedStandIn ped) {
		return Boolean.parseBoolean(ped.setting("sred", "false")) ? PedStandIn.tlv("DFDB0E", new byte[] { 0x01 })
				: new byte[0];
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}
}
