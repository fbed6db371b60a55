/*
 * Presets the inherited rule with setLengths(4, 5, false) and count 3.
 */
package ObroRex;

class FixedLengthParams extends LengthRule
{
    public FixedLengthParams() {
        setLengths(4, 5, false);
        count = 3;
    }
}
