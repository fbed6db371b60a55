/*
 * Mutable bag of public session settings, plus a 64-bit flag register shared by the whole process.
 * copy builds a new instance field by field: the history stack, attribute table and listener list
 * are new containers that hold the same elements, and the payload goes through ByteUtils.copy. The
 * flags are first set in the static initializer and are later changed through setFlag and read
 * through isFlag.
 */
package ObroRex;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class SessionConfig {
    public String host;
    public boolean verbose = false;
    public Session session;
    public String user;
    public Stack history = new Stack();
    public Hashtable attributes = new Hashtable();
    public Vector listeners = new Vector();
    public String path;
    public String branch;
    public String token;
    public byte[] payload;
    public boolean closed;
    public boolean dirty;
    public String title;
    public String description;
    public boolean required;
    public String query;
    public boolean hidden;
    public boolean readOnly;
    public boolean visible = true;
    public String label;
    public String prefix;
    public String suffix;
    public String format;
    public String source;
    public String target;
    public String alias;
    public String category;
    public String owner;
    public String encoding;
    public String mode;
    public String scope;
    public String kind;
    public int index = -1;
    public String comment;
    public boolean archived;
    /**
     * setFlag and the static setup write flags only while holding this lock; isFlag reads without
     * it.
     */
    private static final Object lock = new Object();
    /**
     * Bit i stores flag i for i from 0 to 63. For flags 2 to 63 a clear bit means on; for flags 0
     * and 1 a set bit means on. So with every bit zero, flags 0 and 1 read false and all the
     * others read true.
     */
    private static long flags = 0L;

    static {
        synchronized (lock) {
            // Any Throwable from the runtime bean or the flag calls is dropped, so class loading
            // never fails here and the flags keep whatever was set before the failure.
            try {
                // Flag 1 is turned on when a JDWP agent is among the JVM arguments
                if (StringUtil.contains(ManagementFactory.getRuntimeMXBean().getInputArguments().toString(), "-agentlib:jdwp", true)) {
                    setFlag(1, true);
                }
                // Turning these three off sets their bits.
                setFlag(10, false);
                setFlag(2, false);
                setFlag(3, false);
            } catch (Throwable ignored) {
            }
        }
    }

    public static SessionConfig copy(SessionConfig source) {
        SessionConfig copy = new SessionConfig();
        copy.host = source.host;
        copy.verbose = source.verbose;
        copy.session = source.session;
        copy.user = source.user;
        copy.path = source.path;
        copy.branch = source.branch;
        copy.token = source.token;
        copy.payload = ByteUtils.copy(source.payload);
        copy.closed = source.closed;
        copy.dirty = source.dirty;
        copy.title = source.title;
        copy.description = source.description;
        copy.required = source.required;
        copy.query = source.query;
        copy.hidden = source.hidden;
        copy.readOnly = source.readOnly;
        copy.visible = source.visible;
        copy.label = source.label;
        copy.prefix = source.prefix;
        copy.suffix = source.suffix;
        copy.format = source.format;
        copy.source = source.source;
        copy.target = source.target;
        copy.alias = source.alias;
        copy.category = source.category;
        copy.owner = source.owner;
        copy.encoding = source.encoding;
        copy.mode = source.mode;
        copy.scope = source.scope;
        copy.kind = source.kind;
        copy.comment = source.comment;
        copy.archived = source.archived;
        copy.index = source.index;

        // Pushing from index 0 upward rebuilds the stack with the same bottom-to-top order; the
        // elements themselves are shared with the source.
        for (int historyIndex = 0; historyIndex < source.history.size(); ++historyIndex) {
            copy.history.push(source.history.get(historyIndex));
        }

        // Keys and values are shared with the source; only the table is new.
        Enumeration attributeKeys = source.attributes.keys();

        while (attributeKeys.hasMoreElements()) {
            Object key = attributeKeys.nextElement();
            copy.attributes.put(key, source.attributes.get(key));
        }

        copy.listeners.addAll(source.listeners);
        return copy;
    }

    public static void setFlag(int flagIndex, boolean enabled) {
        // Indexes of 64 or more do nothing, because a long has only 64 bits.
        if (flagIndex >= 64) {
        } else {
            synchronized (lock) {
                // The bit is cleared when enabled differs from the default marker. For example,
                // setFlag(2, true) clears bit 2, while setFlag(1, true) sets bit 1.
                if (enabled ^ isDefaultFlag(flagIndex)) {
                    flags &= ~(1L << flagIndex);
                } else {
                    flags |= 1L << flagIndex;
                }

            }
        }
    }

    public static boolean isFlag(int flagIndex) {
        // Reverses the inversion: a clear bit 2 reads true and a clear bit 1 reads false; indexes
        // of 64 or more read false.
        return flagIndex >= 64 ? false : ((flags >> flagIndex & 1L) == 0L ^ isDefaultFlag(flagIndex));
    }

    // Flags 0 and 1 are stored with inverted bits
    private static boolean isDefaultFlag(int flagIndex) {
        if (flagIndex >= 64) {
            return false;
        } else {
            return flagIndex == 1 || flagIndex == 0;
        }
    }
}
