package ObroRex;

/**
 * Whether messages are validated.
 */
class ValidationOptions extends BaseConnection {
  public ValidationOptions(Object owner) {
    // All state is the base connection's; the owner is passed straight through.
    super(owner);
  }
}
