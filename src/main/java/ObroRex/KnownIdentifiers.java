/*
 * Constant byte arrays shared as public static fields, for other classes to compare against or
 * step through.
 */
package ObroRex;

class KnownIdentifiers {
    public static final byte[] ID_SET_A = new byte[]{8, 9, 10, 11, 2, 1, 3, 12, 14};
    public static final byte[] ID_SET_B = new byte[]{8, 9, 10, 11, 2, 1, 3};
    public static final byte[] ID_SET_C = new byte[]{8, 9, 10, 2, 11};
    public static final byte[] ID_SET_D = new byte[]{1, 16, 17, 19, 22, 27, 28};
    public static final byte[] ID_SET_E = new byte[]{1, 17, 19};
    public static final byte[] ID_SET_F = new byte[]{9, 8, 7, 4, 10, 1, 2, 3};
    public static final byte[] ID_SET_G = new byte[]{9, 8, 7};
    public static final byte[] ID_SET_H = new byte[]{2, 9, 8, 7};
    /**
     * Points at the same array object as AlgorithmTables.DEFAULT_IDS, so both names always show
     * the same contents.
     */
    public static final byte[] ID_SET_I = AlgorithmTables.DEFAULT_IDS;
    public static final byte[] ID_SET_J = new byte[]{1, 2, 3, 0};
    /**
     * Twelve entries in which values repeat, so code using this array cannot assume the entries
     * are distinct.
     */
    public static final byte[] ID_SET_K = new byte[]{9, 2, 9, 3, 8, 2, 8, 3, 7, 2, 7, 3};
    /**
     * Negative entries are Java's signed view of bytes of 128 and above, for example -122 is 0x86.
     */
    public static final byte[] ID_SET_L = new byte[]{42, -122, 72, -50, 61, 3, 1, 7};
    public static final byte[] ID_SET_M = new byte[]{43, -127, 4, 0, 34};
    public static final byte[] ID_SET_N = new byte[]{43, -127, 4, 0, 35};
    public static final byte[] ID_SET_O = new byte[]{43, -127, 4, 0, 10};
    public static final byte[] ID_SET_P = new byte[]{43, 6, 1, 4, 1, -38, 71, 15, 1};
    public static final byte[] ID_SET_Q = new byte[]{43, 6, 1, 4, 1, -105, 85, 1, 5, 1};
    public static final byte[] ID_SET_R = new byte[]{43, 36, 3, 3, 2, 8, 1, 1, 7};
    public static final byte[] ID_SET_S = new byte[]{43, 36, 3, 3, 2, 8, 1, 1, 11};
    public static final byte[] ID_SET_T = new byte[]{43, 36, 3, 3, 2, 8, 1, 1, 13};
}
