package stubs.ped;

import static stubs.ped.PedStandIn.OK;
import static stubs.ped.PedStandIn.ascii;
import static stubs.ped.PedStandIn.hex;
import static stubs.ped.PedStandIn.reply;
import static stubs.ped.PedStandIn.tlv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the PED stand-in: answers the commands for the PED's display, keypad, readers and
 * printer. What is shown or printed goes to the log ("DISPLAY", "MENU", "ENTRY", "HTML", "PRINT",
 * "PAPER FEED", "READER ON/OFF", "KEYBOARD ON/OFF", "ABORT"). The cardholder's answers come from
 * the script: menu=n picks option n, type=text types text, key=green or key=enter presses the green
 * key, key=red or key=cancel the red one; with no answer left the entry ends as timed out (9F41).
 * The card status comes from the card.type setting, the printer's state from the printer setting
 * (ok or paper-out).
 */
final class UiHandler implements CommandHandler {

	private static final byte[] CANCELLED = reply(new byte[0], 0x9F, 0x43);
	private static final byte[] TIMED_OUT = reply(new byte[0], 0x9F, 0x41);
	/** Wait before a key press is reported, so that it reaches the host apart from the last reply. */
	private static final long KEY_DELAY = 300;

	@Override
	public byte[] handle(Command command, PedStandIn ped) {
		if (command.cla == 0xD2) {
			switch (command.ins) {
			case 0x01:
				display(command.data, ped);
				return OK;
			case 0x03:
				return menu(command, ped);
			case 0x04:
			case 0x05:
				return entry(command, ped);
			case 0xE0:
				return html(command, ped);
			case 0xA1:
				return printer(command, ped);
			default:
				return null;
			}
		}
		if (command.is(0xD0, 0x60)) {
			return reader(command, ped);
		}
		if (command.is(0xC0, 0x01) || command.is(0xC0, 0xC0)) {
			ped.record("READER " + (command.ins == 0x01 ? "ON" : "OFF") + " contactless");
			return OK;
		}
		if (command.is(0xD0, 0x61)) {
			ped.record("KEYBOARD " + (command.p1 == 0x01 ? "ON" : "OFF"));
			if (command.p1 == 0x01) {
				String action = ped.nextScript();
				if (isKey(action, "green", "enter") || isKey(action, "red", "cancel")) {
					byte key = isKey(action, "green", "enter") ? (byte) 0x0D : (byte) 0x1B;
					ped.sendLater(reply(tlv("DFA205", new byte[] { key })), KEY_DELAY);
				}
			}
			return OK;
		}
		if (command.is(0xD0, 0xFF)) {
			ped.record("ABORT");
			return OK;
		}
		return null;
	}

	/** Lines: each message starts after 0D line feeds, 09 centres it. */
	private static void display(byte[] data, PedStandIn ped) {
		List<String> lines = new ArrayList<>();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (byte b : Arrays.copyOf(data, data.length + 1)) {
			if (b == 0x0D || b == 0x00) {
				if (line.size() > 0) {
					lines.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
				}
				line.reset();
			} else if (b != 0x09) {
				line.write(b);
			}
		}
		if (lines.isEmpty()) {
			ped.record("DISPLAY");
		}
		lines.forEach(text -> ped.record("DISPLAY " + text));
		// The cardholder follows a prompt to remove or swipe the card (TransactionHandler).
		lines.forEach(text -> TransactionHandler.prompted(text, ped));
	}

	private static byte[] menu(Command command, PedStandIn ped) {
		StringBuilder shown = new StringBuilder("MENU");
		int options = 0;
		for (Tlv tlv : Tlv.read(command.body, command.body.length > 3 && command.body[0] == 0 ? 3 : 1)) {
			if (tlv.tag.equals("DFA213")) {
				shown.append(' ').append(tlv.text()).append(':');
			} else if (tlv.tag.equals("DFA212")) {
				shown.append(' ').append(++options).append('.').append(tlv.text());
			}
		}
		ped.record(shown.toString());
		String action = ped.nextScript();
		if (isKey(action, "red", "cancel")) {
			return CANCELLED;
		}
		if (action != null && action.matches("menu=\\d+")) {
			int choice = Integer.parseInt(action.substring(5));
			if (choice >= 1 && choice <= options) {
				ped.record("MENU CHOICE " + choice);
				return reply(tlv("DFA202", ascii(String.valueOf(choice))));
			}
		}
		return TIMED_OUT;
	}

	/**
	 * Numeric (D2 04) or text (D2 05) entry. Numeric entry keeps the digits typed, no more than
	 * DFA207 allows, and shows them with its decimals; text entry keeps up to DF8307 characters.
	 */
	private static byte[] entry(Command command, PedStandIn ped) {
		String prompt = "";
		String typedDefault = "";
		int before = 0;
		int decimals = 0;
		int maximum = 0;
		for (Tlv tlv : Tlv.read(command.data, 0)) {
			if (tlv.tag.equals("E0")) {
				for (Tlv field : Tlv.read(tlv.value, 0)) {
					if (field.tag.equals("DFA213")) {
						prompt = field.text();
					} else if (field.tag.equals("DFA206")) {
						prompt = "#" + ((field.value[0] & 0xFF) << 8 | field.value[1] & 0xFF);
					} else if (field.tag.equals("DFA208")) {
						typedDefault = field.text();
					} else if (field.tag.equals("DFA207")) {
						before = field.value[0];
						decimals = field.value[1];
					} else if (field.tag.equals("DF8307")) {
						maximum = field.value[0];
					}
				}
			}
		}
		ped.record("ENTRY " + prompt);
		String action = ped.nextScript();
		String typed;
		if (isKey(action, "green", "enter")) {
			typed = typedDefault;
		} else if (isKey(action, "red", "cancel")) {
			return CANCELLED;
		} else if (action != null && action.startsWith("type=")) {
			typed = action.substring(5);
			if (command.ins == 0x04) {
				typed = number(typed, before > 0 ? before + decimals : Integer.MAX_VALUE, decimals);
			} else if (maximum > 0 && typed.length() > maximum) {
				typed = typed.substring(0, maximum);
			}
		} else {
			return TIMED_OUT;
		}
		ped.record("TYPED " + typed);
		return reply(tlv("DFA208", ascii(typed)));
	}

	/** The digits as the PED shows them: "6000" with 2 decimals is "60.00". */
	private static String number(String typed, int maximum, int decimals) {
		String digits = typed.replaceAll("\\D", "");
		digits = digits.substring(0, Math.min(maximum, digits.length())).replaceFirst("^0+(?=\\d)", "");
		if (decimals == 0) {
			return digits;
		}
		while (digits.length() <= decimals) {
			digits = "0" + digits;
		}
		return digits.substring(0, digits.length() - decimals) + "." + digits.substring(digits.length() - decimals);
	}

	private static byte[] html(Command command, PedStandIn ped) {
		StringBuilder shown = new StringBuilder("HTML");
		for (Tlv tlv : Tlv.read(command.body, command.body.length > 3 && command.body[0] == 0 ? 3 : 1)) {
			shown.append(tlv.tag.equals("DFAA03") ? "=" : " ").append(tlv.text());
		}
		ped.record(shown.toString());
		if (command.p1 != 0x01) {
			return OK;
		}
		String action = ped.nextScript();
		byte[] enter = tlv("DFA205", new byte[] { 0x0D });
		if (isKey(action, "green", "enter")) {
			return reply(enter);
		} else if (isKey(action, "red", "cancel")) {
			return CANCELLED;
		} else if (action != null && action.startsWith("type=")) {
			ped.record("TYPED " + action.substring(5));
			return reply(PedStandIn.concat(enter, tlv("DFA208", ascii(action.substring(5)))));
		}
		return TIMED_OUT;
	}

	/** D2 A1: P1 00 printer status, 01 print the lines (ESC sequences of 3 bytes skipped), 02 paper feed. */
	private static byte[] printer(Command command, PedStandIn ped) {
		boolean paperOut = "paper-out".equals(ped.setting("printer", "ok"));
		byte[] status = reply(tlv("9F0D", new byte[] { (byte) (paperOut ? 0x8C : 0x00) }));
		if (command.p1 == 0x00 || (command.p1 == 0x01 && paperOut)) {
			return status;
		}
		if (command.p1 == 0x02) {
			ped.record("PAPER FEED");
			return OK;
		}
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int i = 0; i < command.data.length; i++) {
			if (command.data[i] == 0x1B) {
				i += 2;
			} else if (command.data[i] == 0x0D) {
				ped.record("PRINT " + new String(line.toByteArray(), StandardCharsets.ISO_8859_1));
				line.reset();
			} else {
				line.write(command.data[i]);
			}
		}
		return OK;
	}

	/**
	 * D0 60: P2 01 reports the card status (tag 48, from card.type), 00 turns the readers in P1 on,
	 * 02 turns them off (P1 bits 01 mag stripe, 02 chip, 04 keyboard).
	 */
	private static byte[] reader(Command command, PedStandIn ped) {
		if (command.p2 == 0x01) {
			String status;
			switch (ped.setting("card.type", "none")) {
			case "chip":
				status = "0300";
				break;
			case "swipe":
				status = "0005";
				break;
			case "wrong-insert":
				status = "0100";
				break;
			case "wrong-swipe":
				status = "0001";
				break;
			default:
				status = "0000";
			}
			return reply(tlv("48", hex(status)));
		}
		StringBuilder readers = new StringBuilder("READER " + (command.p2 == 0x02 ? "OFF" : "ON"));
		String[] names = { " mag", " chip", " keyboard" };
		for (int bit = 0; bit < names.length; bit++) {
			if ((command.p1 & (1 << bit)) != 0) {
				readers.append(names[bit]);
			}
		}
		ped.record(readers.toString());
		return OK;
	}

	private static boolean isKey(String action, String key, String sameKey) {
		return ("key=" + key).equals(action) || ("key=" + sameKey).equals(action);
	}

	/** A tag, as hex, with its value. */
	static final class Tlv {
		final String tag;
		final byte[] value;

		private Tlv(String tag, byte[] value) {
			this.tag = tag;
			this.value = value;
		}

		String text() {
			return new String(value, StandardCharsets.ISO_8859_1);
		}

		/** The tags from the offset on (tags of one to three bytes, lengths 81 xx and 82 xx xx). */
		static List<Tlv> read(byte[] data, int offset) {
			List<Tlv> tlvs = new ArrayList<>();
			int at = offset;
			while (at < data.length) {
				int start = at;
				if ((data[at++] & 0x1F) == 0x1F) {
					while (at < data.length && (data[at++] & 0x80) != 0) {
						// more tag bytes
					}
				}
				String tag = PedStandIn.toHex(Arrays.copyOfRange(data, start, at));
				if (at >= data.length) {
					break;
				}
				int length = data[at++] & 0xFF;
				if (length > 0x80) {
					int bytes = length - 0x80;
					length = 0;
					for (int i = 0; i < bytes && at < data.length; i++) {
						length = length << 8 | data[at++] & 0xFF;
					}
				}
				int end = Math.min(data.length, at + length);
				tlvs.add(new Tlv(tag, Arrays.copyOfRange(data, at, end)));
				at = end;
			}
			return tlvs;
		}
	}
}
