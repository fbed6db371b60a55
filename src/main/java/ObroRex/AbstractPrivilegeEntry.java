/*
 * Holds the name and host of a privilege entry, both fixed when it is built. Subclasses supply
 * level setting, granting, checking and copying.
 */
package ObroRex;

abstract class AbstractPrivilegeEntry
{
    protected AbstractPrivilegeEntry(final String schema, final String scope)
    {
        this.name = schema;
        this.host = scope;
    }

    public String getName()
    {
        return(this.name);
    }

    public String getHost()
    {
        return(this.host);
    }

    /**
     * Cloning goes through copy() rather than Object.clone, so each subclass's copy decides what a
     * clone holds.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return(copy());
    }

    /* Public abstracts */

    public abstract void setLevel(int value);

    public abstract void grant(Privilege privilege);

    public abstract boolean check(Privilege privilege) throws Exception;

    public abstract AbstractPrivilegeEntry copy();

    /* Private & Protected */

    protected final String name;
    protected final String host;
}
