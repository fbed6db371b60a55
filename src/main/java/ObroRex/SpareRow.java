package ObroRex;

/**
 * A reusable row sink: each row it takes is stored in its scope under its change type.
 */
class SpareRow implements RowSink {
  private final ExecutionScope scope;
  private String changeType;

  SpareRow(ExecutionScope scope) {
    this.scope = scope;
  }

  @Override
  public void accept(Object[] row) {
    // Each row takes the change type set at that moment. Rows stored before setName get null.
    this.scope.store(new ScopeItem(this.changeType, row));
  }

  @Override
  public void setName(String changeType) {
    this.changeType = changeType;
  }
}
