package ObroRex;

class ParserFactory {
	/**
	 * Types 91, 92 and 93 get the mutation resolver; every other value gets the default.
	 */
	static NodeResolver create(final int type) {
		switch(type) {
			case 91: case 92: case 93: {
				return new MutationNodeResolver();
			}
		}
		return new DefaultNodeResolver();
	}
}
