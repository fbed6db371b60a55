package ObroRex;

/**
 * A SELECT followed by UNION parts.
 */
public class CompoundSelect extends SelectStatement {
  CompoundSelect(SelectStatement first) {
    // This starts from the first SELECT, which comes before every UNION part.
    super(first, true);
  }
}
