package ObroRex;

/**
 * Another name of JsonNavigator.
 */
public class JsonReader extends JsonNavigator {
}
