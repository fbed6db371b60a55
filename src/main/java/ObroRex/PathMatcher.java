package ObroRex;

/**
 * Another name of JsonNavigator.
 */
public class PathMatcher extends JsonNavigator {
}
