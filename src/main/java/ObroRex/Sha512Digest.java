/*
 * SHA-512-based digest with a 256-bit output. The constructor sets the output size and then calls
 * reset, which loads the eight state words after the base reset. clone gives a digest that
 * continues from the same point.
 */
package ObroRex;

public class Sha512Digest extends LongDigest {
    public Sha512Digest() {
        this.digestBits = 256;
        this.reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha512Digest copy = new Sha512Digest();
        // copyTo moves this digest's running state into the fresh instance, so the copy can go on
        // hashing from where this one stands.
        this.copyTo(copy);
        return copy;
    }

    // SHA-512/256 initial hash values
    @Override
    public void reset() {
        // super.reset runs first, so even if the base reset writes state, these eight assignments
        // are the ones that remain.
        super.reset();
        this.state[0] = 2463787394917988140L;
        this.state[1] = -6965556091613846334L;
        this.state[2] = 2563595384472711505L;
        this.state[3] = -7622211418569250115L;
        this.state[4] = -7626776825740460061L;
        this.state[5] = -4729309413028513390L;
        this.state[6] = 3098927326965381290L;
        this.state[7] = 1060366662362279074L;
    }
}
