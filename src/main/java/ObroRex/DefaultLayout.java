/*
 * A layout preset that configures its base with the values 12 and 4 when constructed.
 */
package ObroRex;

class DefaultLayout extends LayoutBase {

    public DefaultLayout() {
        configure(12, 4);
    }
}
