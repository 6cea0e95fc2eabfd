package stubs.ped;

import java.util.Arrays;

/**
 * One command the PED stand-in received: CLA INS P1 P2, then Lc and Lc data bytes when present
 * (chained blocks already joined). body holds every byte after P2.
 */
public final class Command {

	public final int cla;
	public final int ins;
	public final int p1;
	public final int p2;
	public final byte[] body;
	public final byte[] data;

	Command(byte[] apdu) {
		cla = apdu.length > 0 ? apdu[0] & 0xFF : -1;
		ins = apdu.length > 1 ? apdu[1] & 0xFF : -1;
		p1 = apdu.length > 2 ? apdu[2] & 0xFF : -1;
		p2 = apdu.length > 3 ? apdu[3] & 0xFF : -1;
		body = apdu.length > 4 ? Arrays.copyOfRange(apdu, 4, apdu.length) : new byte[0];
		int lc = body.length > 0 ? body[0] & 0xFF : 0;
		data = Arrays.copyOfRange(body, Math.min(1, body.length), Math.min(1 + lc, body.length));
	}

	public boolean is(int cla, int ins) {
		return this.cla == cla && this.ins == ins;
	}

	@Override
	public String toString() {
		return String.format("%02X %02X %02X %02X ", cla, ins, p1, p2) + PedStandIn.toHex(body);
	}
}
