package ObroRex;

/** The DES key schedule under another name; see DesKeySchedule. */
public class KeySchedule extends DesKeySchedule {
}
