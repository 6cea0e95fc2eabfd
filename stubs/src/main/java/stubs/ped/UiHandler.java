package stubs.ped;

/** Answers the commands for the PED's display, keypad, readers and printer. */
final class UiHandler implements CommandHandler {

	@Override
	public byte[] handle(Command command, PedStandIn ped) {
		return null;
	}
}
