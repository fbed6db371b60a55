package ObroRex;

/**
 * Determines the page method.
 */
public enum CursorKind {
	/**
	 * Page methods; the order of the constants sets their ordinals.
	 */
	UNKNOWN,

	CURSOR,

	OFFSET,

	ARRAY_OFFSET
}
