package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SELECT of given items, optionally over a copy of another SELECT's FROM and WHERE.
 */
public class SourceBuilder {
  private final SelectStatement template;
  private ParameterList<Element> elements = new ParameterList<Element>();
  /**
   * The markers are an empty list until setParameters is called.
   */
  private List<Literal> parameters = new ArrayList<Literal>();

  /** {@code template}: the SELECT whose other clauses are kept, or null for none. */
  public SourceBuilder(SelectStatement template) {
    this.template = template;
  }

  public void setElements(ParameterList elements) {
    // The list is kept by reference, not copied.
    this.elements = elements;
  }

  /** The parameter markers of the statement built. */
  public void setParameters(List<Literal> parameters) {
    this.parameters = parameters;
  }

  List<Literal> getParameters() {
    return parameters;
  }

  SelectStatement build() {
    // Without a template the SELECT starts empty. With one, the select list is set on the clone,
    // not on the template.
    SelectStatement s = template == null ? new SelectStatement(null) : (SelectStatement) template.clone();
    s.setSelectList(elements);
    return s;
  }
}
