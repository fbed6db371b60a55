package ObroRex;

/**
 * One transform a factory made: it applies to each row's value, with a context that carries its
 * state from row to row.
 */
public abstract class TransformNode {
  protected final TransformerFactory factory;
  protected final ConfigNode config;
  private final TypeDescriptor itemType;

  public TransformNode(TransformerFactory factory, ConfigNode config, TypeDescriptor itemType) {
    this.factory = factory;
    this.config = config;
    this.itemType = itemType;
  }

  public TypeDescriptor getItemType() {
    return itemType;
  }

  /** The context in slot i of the row (it keeps its state), or a new one when the row has no such slot. */
  protected TransformContext createContext(ArgumentContext ctx, int i, boolean hasChanges) {
    // A slot past the row's end, or one holding something else than a TransformContext, gets a
    // fresh context, so its state starts over. hasChanges is not read here.
    return ctx.size() > i && ctx.get(i) instanceof TransformContext ? (TransformContext) ctx.get(i) : new TransformContext();
  }

  protected abstract Value apply(TransformContext ctx, Value value) throws Exception;
}
