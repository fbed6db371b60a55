package ObroRex;

/** Messages of a decode, one a line. */
public class ErrorList extends java.util.ArrayList<String> {
}
