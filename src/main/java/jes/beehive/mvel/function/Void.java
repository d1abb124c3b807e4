package jes.beehive.mvel.function;

/**
 * Marker type for functions without a result.
 */
public final class Void {

	private Void() {
	}

	/**
	 * A commonly used constant.
	 * 
	 */
	public static final Void VOID = new Void();

}
