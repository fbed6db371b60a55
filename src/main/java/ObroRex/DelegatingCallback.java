/*
 * Forwards each message and each completion signal to the CallbackHandler given at construction,
 * while the base class keeps the context and state.
 */
package ObroRex;

class DelegatingCallback extends AbstractCallback {

	private CallbackHandler handler = null;

	public DelegatingCallback(CallbackHandler currentHandler,
			CallbackContext currentContext, Object state) {
		super(currentContext, state);
		handler = currentHandler;
	}

	@Override
	public void onMessage(int level, String message) {
		handler.handleMessage(level, message);
	}

	@Override
	public void onComplete() {
		handler.complete();
	}
}
