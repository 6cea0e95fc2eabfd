package stubs.ped;

import static stubs.ped.PedStandIn.OK;
import static stubs.ped.PedStandIn.ascii;
import static stubs.ped.PedStandIn.concat;
import static stubs.ped.PedStandIn.hex;
import static stubs.ped.PedStandIn.reply;
import static stubs.ped.PedStandIn.tlv;
import static stubs.ped.PedStandIn.toHex;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the PED stand-in: the card the cardholder presents (settings card.type, card.pan,
 * card.expiry YYMM, card.track2 "PAN=YYMM" + service code..., card.aid and card.label, both lists
 * separated by "," for a card with several applications, card.pin ok, wrong-then-ok or fail for
 * an offline PIN) and the EMV transaction on it, with the terminal's floorLimit (minor units),
 * currency and supported aids (prefixes, separated by ","). It answers D2 14 (keyed entry, from the
 * script's keyed=pan/yymm[/cvv]), DE D1 (chip start), DE D2 (first GenAC, or the second when the
 * host's decision C0 is in it), DE D6 (online PIN), C0 A0 (contactless start) and C0 A1
 * (contactless continue). The reply tags are the ones the driver's VipaResponseHandler reads: 48
 * card status, 5F22 swiped track 2 (ASCII), DFDF30 transaction status (02 PIN entry, 03
 * application selection), DFDF31 PIN entry status (14 cancelled), DFDF32 contactless timeout (02),
 * 9F17 PIN tries left, DFA20A PIN result (01 verified), DFDB01/DFDB03/DFDB02 keyed PAN, expiry and
 * CVV; E3 (approved offline, 9F27 40), E4 (online, 80) and E5 (declined, 00) hold a GenAC's
 * outcome. The GenAC decides from the card's expiry (expired: declined) and the amount against the
 * floor limit (above it: online), the one in the command (9F1B) if there is one. PIN results, the
 * chosen application and the card events that follow a prompt on the display (see
 * {@link #prompted}) come unasked, after a pause.
 */
final class TransactionHandler implements CommandHandler {

	/** Pause before a frame the PED sends unasked, so that the host is waiting for it. */
	private static final long EVENT_DELAY = 400;
	/** The cardholder's reaction to a prompt, after the host's last commands before it waits. */
	private static final long PROMPT_DELAY = 700;

	@Override
	public byte[] handle(Command command, PedStandIn ped) {
		if (command.is(0xD2, 0x14)) {
			return keyed(command, ped);
		}
		if (!command.is(0xDE, 0xD1) && !command.is(0xDE, 0xD2) && !command.is(0xDE, 0xD6) && !command.is(0xC0, 0xA0)
				&& !command.is(0xC0, 0xA1)) {
			return null;
		}
		Map<String, byte[]> tags = tags(command.data);
		if (tags == null) {
			ped.record("BAD DATA " + command);
			return reply(new byte[0], 0x9F, 0x22);
		}
		if (command.is(0xDE, 0xD1)) {
			return startChip(tags, ped);
		}
		if (command.is(0xDE, 0xD2)) {
			return tags.containsKey("C0") ? secondGenAc(tags, ped) : firstGenAc(tags, ped);
		}
		if (command.is(0xDE, 0xD6)) {
			String label = new String(tags.getOrDefault("DFED02", new byte[0]), StandardCharsets.ISO_8859_1);
			ped.record("ONLINE PIN " + label + " " + (tags.getOrDefault("DFA20E", new byte[1])[0] & 0xFF) + "s");
			String action = ped.nextScript();
			return "key=cancel".equals(action) || "key=red".equals(action)
					? reply(tlv(VipaTags.TIMEOUT_STATUS, hex("14")), 0x9F, 0x41)
					: OK;
		}
		if (command.is(0xC0, 0xA0)) {
			return startContactless(command, tags, ped);
		}
		boolean approved = tags.containsKey("C0") && tags.get("C0")[0] == 0x01;
		ped.record("CTLS CONTINUE " + (approved ? "approved" : "declined"));
		return reply(outcome(approved ? "E3" : "E5", approved ? "40" : "00", new byte[0]));
	}

	/**
	 * The cardholder follows the prompt shown on the display (UiHandler calls this for each line):
	 * takes the card out of the slot on REMOVE CARD or USE MAG STRIPE (then to swipe it), swipes it
	 * on SWIPE CARD, presents the next card of card.next (chip, swipe, wrong-insert, wrong-swipe) on
	 * an INSERT prompt. Each is reported as a card status event.
	 */
	static void prompted(String text, PedStandIn ped) {
		String type = ped.setting("card.type", "none");
		boolean inSlot = "chip".equals(type) || "wrong-insert".equals(type);
		if (inSlot && (text.contains("REMOVE CARD") || text.contains("USE MAG STRIPE"))) {
			ped.setSetting("card.type", text.contains("USE MAG STRIPE") ? "swipe" : "none");
			ped.record("CARD OUT");
			ped.sendLater(reply(tlv(VipaTags.CARD_STATUS, hex("0000"))), PROMPT_DELAY);
		} else if ("swipe".equals(type) && text.equals("SWIPE CARD")) {
			ped.sendLater(reply(swipe(ped)), PROMPT_DELAY);
		} else if (text.startsWith("INSERT") && !ped.setting("card.next", "").isEmpty()) {
			String[] next = ped.setting("card.next", "").split(",", 2);
			ped.setSetting("card.next", next.length > 1 ? next[1] : "");
			ped.setSetting("card.type", next[0]);
			ped.record("CARD " + next[0]);
			ped.sendLater(startContactless(null, null, ped), PROMPT_DELAY);
		}
	}

	/** D2 14, P1 08 set: the CVV is asked for too. */
	private static byte[] keyed(Command command, PedStandIn ped) {
		String action = ped.nextScript();
		if ("key=cancel".equals(action) || "key=red".equals(action)) {
			ped.record("KEYED cancelled");
			return reply(new byte[0], 0x9F, 0x43);
		}
		if (action == null || !action.startsWith("keyed=")) {
			ped.record("KEYED timed out");
			return OK;
		}
		String[] entry = action.substring(6).split("/");
		ped.record("KEYED " + entry[0]);
		byte[] data = concat(tlv(VipaTags.KEYED_PAN, ascii(entry[0])), tlv(VipaTags.KEYED_EXPIRY, ascii(entry[1])));
		if ((command.p1 & 0x08) != 0 && entry.length > 2) {
			data = concat(data, tlv(VipaTags.KEYED_CVV, ascii(entry[2])));
		}
		return reply(data);
	}

	/** DE D1: selects the application (asking the cardholder when the card has several) and reads it. */
	private static byte[] startChip(Map<String, byte[]> tags, PedStandIn ped) {
		if (!"chip".equals(ped.setting("card.type", "none"))) {
			return reply(new byte[0], 0x9F, 0x23);
		}
		String[] aids = ped.setting("card.aid", "A0000000031010").split(",");
		String[] labels = ped.setting("card.label", "VISA CREDIT").split(",");
		List<Integer> supported = new ArrayList<>();
		for (int i = 0; i < aids.length; i++) {
			for (String prefix : ped.setting("aids", "A000000003,A000000004,A000000025").split(",")) {
				if (aids[i].startsWith(prefix)) {
					supported.add(i);
					break;
				}
			}
		}
		if (supported.isEmpty()) {
			ped.record("CHIP not supported " + String.join(",", aids));
			return reply(new byte[0], 0x9F, 0x28);
		}
		byte[] amount = tags.getOrDefault("9F02", new byte[6]);
		if (supported.size() == 1) {
			return reply(application(aids[supported.get(0)], labels[Math.min(supported.get(0), labels.length - 1)],
					amount, ped));
		}
		String action = ped.nextScript();
		int choice = action != null && action.matches("menu=\\d+") ? Integer.parseInt(action.substring(5)) : 1;
		int chosen = supported.get(Math.max(1, Math.min(choice, supported.size())) - 1);
		ped.sendLater(reply(application(aids[chosen], labels[Math.min(chosen, labels.length - 1)], amount, ped)),
				EVENT_DELAY);
		return reply(tlv(VipaTags.TRANSACTION_STATUS, hex("03")));
	}

	/** The application's data as the chip start reports it. */
	private static byte[] application(String aid, String label, byte[] amount, PedStandIn ped) {
		ped.record("CHIP " + aid + " " + label);
		return concat(tlv("4F", hex(aid)), tlv("50", ascii(label)), tlv("5A", bcd(pan(ped))),
				tlv("5F2A", hex(ped.setting("currency", "0826"))),
				tlv("9F02", amount), tlv("9F39", hex("05")));
	}

	/** DE D2 without a host decision: the card's first GenAC, after its offline PIN if it has one. */
	private static byte[] firstGenAc(Map<String, byte[]> tags, PedStandIn ped) {
		String pin = ped.setting("card.pin", "");
		if (pin.isEmpty()) {
			return reply(decide(amount(tags), floorLimit(tags, ped), ped, "GENAC1", new byte[0]));
		}
		ped.record("PIN " + pin);
		int tries = 3;
		long delay = 0;
		if (!"ok".equals(pin)) {
			do {
				ped.sendLater(reply(tlv(VipaTags.PIN_TRIES, new byte[] { (byte) --tries })), delay += EVENT_DELAY);
			} while ("fail".equals(pin) && tries > 0);
		}
		if (tries > 0) {
			ped.sendLater(reply(decide(amount(tags), floorLimit(tags, ped), ped, "GENAC1",
					tlv(VipaTags.PIN_RESULT, hex("01")))),
					delay + EVENT_DELAY);
		}
		return reply(concat(tlv(VipaTags.TRANSACTION_STATUS, hex("02")), tlv(VipaTags.PIN_TRIES, hex("03"))));
	}

	/**
	 * The terminal's action analysis: an expired card (TVR byte 2, 40) is declined, an amount
	 * above the floor limit (TVR byte 4, 80) goes online, any other is approved offline. The
	 * outcome's template also holds the other tags given.
	 */
	private static byte[] decide(long amount, long floorLimit, PedStandIn ped, String step, byte[] more) {
		String expiry = ped.setting("card.expiry", "3012");
		boolean expired = expiry.compareTo(new SimpleDateFormat("yyMM").format(ped.now())) < 0;
		boolean aboveFloor = amount > floorLimit;
		byte[] tvr = { 0, (byte) (expired ? 0x40 : 0), 0, (byte) (aboveFloor ? 0x80 : 0), 0 };
		ped.record(step + " " + (expired ? "declined" : aboveFloor ? "online" : "approved") + " " + amount);
		return outcome(expired ? "E5" : aboveFloor ? "E4" : "E3", expired ? "00" : aboveFloor ? "80" : "40",
				concat(tlv("95", tvr), more));
	}

	/** DE D2 with the host's decision: the card approves (TC) when the host did, else declines (AAC). */
	private static byte[] secondGenAc(Map<String, byte[]> tags, PedStandIn ped) {
		boolean approved = tags.get("C0")[0] == 0x01;
		ped.record("GENAC2 " + (approved ? "approved" : "declined") + " "
				+ new String(tags.getOrDefault("8A", new byte[0]), StandardCharsets.ISO_8859_1));
		return reply(outcome(approved ? "E3" : "E5", approved ? "40" : "00", new byte[0]));
	}

	/** C0 A0: the card tapped, or the card status of one inserted or swiped; none times out after P2 s. */
	private static byte[] startContactless(Command command, Map<String, byte[]> tags, PedStandIn ped) {
		switch (ped.setting("card.type", "none")) {
		case "ctls":
			String aid = ped.setting("card.aid", "A0000000031010").split(",")[0];
			String label = ped.setting("card.label", "VISA CREDIT").split(",")[0];
			return reply(decide(amount(tags), floorLimit(tags, ped), ped, "CTLS", concat(tlv("4F", hex(aid)), tlv("50", ascii(label)),
					tlv("5A", bcd(pan(ped))), tlv("5F2A", hex(ped.setting("currency", "0826"))), tlv("9F02", tags.getOrDefault("9F02", new byte[6])),
					tlv("9F39", hex("07")))));
		case "chip":
			return reply(tlv(VipaTags.CARD_STATUS, hex("0300")));
		case "swipe":
			return reply(swipe(ped));
		case "wrong-insert":
			return reply(tlv(VipaTags.CARD_STATUS, hex("0100")));
		case "wrong-swipe":
			return reply(tlv(VipaTags.CARD_STATUS, hex("0001")));
		default:
			ped.sendLater(reply(tlv(VipaTags.TIMEOUT_STATUS_CTLS, hex("02")), 0x9F, 0x41), command.p2 * 1000L);
			return new byte[0];
		}
	}

	/** A swipe event: card status 0005 (track 2 read) and track 2 as ASCII. */
	private static byte[] swipe(PedStandIn ped) {
		ped.record("SWIPE " + track2(ped));
		return concat(tlv(VipaTags.CARD_STATUS, hex("0005")), tlv(VipaTags.SWIPED_TRACK2, ascii(track2(ped))));
	}

	/** The template holding the cryptogram information data 9F27 and the other tags. */
	private static byte[] outcome(String template, String cid, byte[] more) {
		byte[] content = concat(tlv("9F27", hex(cid)), more);
		return tlv(template, content);
	}

	private static String pan(PedStandIn ped) {
		return ped.setting("card.pan", "4761739001010119");
	}

	private static String track2(PedStandIn ped) {
		return ped.setting("card.track2", pan(ped) + "=" + ped.setting("card.expiry", "3012") + "2010000000000");
	}

	/** Digits packed two to a byte, padded with F. */
	private static byte[] bcd(String digits) {
		return hex(digits.length() % 2 == 0 ? digits : digits + "F");
	}

	/** The floor limit the host sends (9F1B, binary; zero with cash back), else the terminal's. */
	private static long floorLimit(Map<String, byte[]> tags, PedStandIn ped) {
		return tags.containsKey("9F1B") ? Long.parseLong(toHex(tags.get("9F1B")), 16)
				: Long.parseLong(ped.setting("floorLimit", "0"));
	}

	private static long amount(Map<String, byte[]> tags) {
		return Long.parseLong(toHex(tags.getOrDefault("9F02", new byte[6])));
	}

	/**
	 * The tags of a command's data, those in an E0 template included; null when the template's
	 * length is not that of the data after its header.
	 */
	private static Map<String, byte[]> tags(byte[] data) {
		Map<String, byte[]> tags = new HashMap<>();
		int at = 0;
		if (data.length > 1 && (data[0] & 0xFF) == 0xE0) {
			at = 2 + ((data[1] & 0xFF) > 0x80 ? (data[1] & 0x7F) : 0);
			int length = at > 2 && at <= data.length ? (int) Long.parseLong(toHex(Arrays.copyOfRange(data, 2, at)), 16)
					: data[1] & 0xFF;
			if (length != data.length - at) {
				return null;
			}
		}
		for (UiHandler.Tlv tlv : UiHandler.Tlv.read(data, at)) {
			tags.put(tlv.tag, tlv.value);
		}
		return tags;
	}

	/** The tags VipaResponseHandler reads from the transaction replies. */
	private static final class VipaTags {
		static final String CARD_STATUS = "48";
		static final String SWIPED_TRACK2 = "5F22";
		static final String TRANSACTION_STATUS = "DFDF30";
		static final String TIMEOUT_STATUS = "DFDF31";
		static final String TIMEOUT_STATUS_CTLS = "DFDF32";
		static final String PIN_TRIES = "9F17";
		static final String PIN_RESULT = "DFA20A";
		static final String KEYED_PAN = "DFDB01";
		static final String KEYED_CVV = "DFDB02";
		static final String KEYED_EXPIRY = "DFDB03";
	}
}
