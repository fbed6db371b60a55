/*
 * Calls configure(2, 2, false) on the base settings and then sets depth to 3.
 */
package ObroRex;

class DefaultTreeConfig extends TreeConfigBase {
    public DefaultTreeConfig() {
        configure(2, 2, false);
        this.depth = 3;
    }
}
