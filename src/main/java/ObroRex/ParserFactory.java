package ObroRex;

import java.sql.Types;

class ParserFactory {
	/**
	 * Date, time and timestamp types get the mutation resolver; every other value gets the default.
	 */
	static NodeResolver create(final int type) {
		switch(type) {
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP: {
				return new MutationNodeResolver();
			}
		}
		return new DefaultNodeResolver();
	}
}
