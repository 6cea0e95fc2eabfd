package stubs.ped;

/** Answers the commands for the PED's identity and settings (reset, language, SRED status, firmware). */
final class DeviceHandler implements CommandHandler {

	@Override
	public byte[] handle(Command command, PedStandIn ped) {
		return null;
	}
}
