/*
 * Sets the base cipher's configuration with configure(3, 6, false) and sets variant to 3.
 */
package ObroRex;

class BlockCipherConfig extends CipherBase {
    public BlockCipherConfig() {
        this.configure(3, 6, false);
        this.variant = 3;
    }

}
