package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * One GraphQL field call of a mutation: its path (the mutation's name) and its parameters, the
 * first being the argument the call takes (other:argumentName, other:inputType); inputs
 * (direction 1) go into the variables, outputs (direction 4) are selected and read back.
 */
public class QueryEntity {
  private final String path;
  private final List<ParameterMetadata> parameters = new ArrayList<ParameterMetadata>();

  public QueryEntity(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public void add(ParameterMetadata parameter) {
    parameters.add(parameter);
  }

  public List<ParameterMetadata> getParameters() {
    // This is the live list: callers add to it directly, and its first entry is taken as the
    // call's argument.
    return parameters;
  }
}
