/*
 * Keeps one privilege entry per schema name for an account, starting with an admin entry, and
 * answers grant and check calls against that list. Grant methods find a schema's entry through
 * findEntry, ignoring case, create a UserPrivilegeEntry on first use and set privileges to YES.
 * hasPrivilege reads them back, with All_priv covering any privilege. copy rebuilds the entry list
 * by cloning each entry.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.List;

final class AccountGrants extends AbstractAccountGrants
{
    public AccountGrants(final String user, final String host, String password)
    {
        super(user, host, password);
        // copy passes this user back to the constructor, so a copy keeps the same user.
        this.name = user;
        this.privileges = new ArrayList<PrivilegeEntry>();
        // The admin entry sits at index 0, ahead of any entry a grant adds, so findEntry always
        // examines it first.
        this.privileges.add(adminEntry);
    }

    public DatabaseType getDatabaseType()
    {
        return this.databaseType;
    }

    public void setDatabaseType(DatabaseType value)
    {
        this.databaseType = value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    /**
     * Each bit is tested on its own, so any combination applies, and bits above 0x80 are ignored.
     * Grants only set YES and never clear a privilege. For example, maskBits 0x29 (0x20 | 8 | 1)
     * grants Create, Create_user, Insert, Select and Execute.
     */
    @Override
    public void grantBits(final String schema, int maskBits) throws Exception
    {
        PrivilegeEntry entry = findEntry(schema);

        if (null == entry)
        {
            // A schema that was never granted has no entry at all, and hasPrivilege reports false
            // for it.
            entry = new UserPrivilegeEntry(getUser(), schema);
            privileges.add(entry);
        }

        if ((maskBits & 0x20) > 0)
        {
            entry.setPrivilege(Privilege.Create_priv, PrivilegeLevel.YES);
            entry.setPrivilege(Privilege.Create_user_priv, PrivilegeLevel.YES);
        }

        if ((maskBits & 0x40) > 0)
        {
            entry.setPrivilege(Privilege.Drop_priv, PrivilegeLevel.YES);
        }

        if ((maskBits & 0x80) > 0)
        {
            entry.setPrivilege(Privilege.Grant_priv, PrivilegeLevel.YES);
        }

        if ((maskBits & 1) > 0)
        {
            entry.setPrivilege(Privilege.Insert_priv, PrivilegeLevel.YES);
        }

        if ((maskBits & 2) > 0)
        {
            entry.setPrivilege(Privilege.Update_priv, PrivilegeLevel.YES);
        }

        if ((maskBits & 4) > 0)
        {
            entry.setPrivilege(Privilege.Delete_priv, PrivilegeLevel.YES);
        }

        if ((maskBits & 8) > 0)
        {
            entry.setPrivilege(Privilege.Select_priv, PrivilegeLevel.YES);
            entry.setPrivilege(Privilege.Execute_priv, PrivilegeLevel.YES);
        }

        if ((maskBits & 16) > 0)
        {
            entry.setPrivilege(Privilege.Show_db_priv, PrivilegeLevel.YES);
            entry.setPrivilege(Privilege.Show_view_priv, PrivilegeLevel.YES);
        }
    }

    @Override
    public void grantPrivilege(final String schema, Privilege privilege) throws Exception
    {
        PrivilegeEntry entry = findEntry(schema);

        if (null == entry)
        {
            entry = new UserPrivilegeEntry(getUser(), schema);
            privileges.add(entry);
        }

        entry.setPrivilege(privilege, PrivilegeLevel.YES);
    }

    /**
     * YES on All_priv grants everything for that schema. Otherwise only an exact YES on the
     * requested privilege counts, so any other level reads as not granted.
     */
    @Override
    public boolean hasPrivilege(final String schema, final Privilege privilege) throws Exception
    {
        PrivilegeEntry entry = findEntry(schema);

        if (null == entry)
        {
            return false;
        }

        if (PrivilegeLevel.YES == entry.getPrivilege(Privilege.All_priv)
            || entry.getPrivilege(privilege) == PrivilegeLevel.YES)
        {
            return true;
        }

        return false;
    }

    /**
     * Names follow list order, so the admin entry's name comes first.
     */
    @Override
    public String[] getEntryNames()
    {
        final ArrayList<String> result = new ArrayList<String>();

        for (PrivilegeEntry next : privileges)
        {
            result.add(next.getName());
        }

        return result.toArray(new String[0]);
    }

    /**
     * Starts from a fresh account, drops the admin entry it starts with, then appends clones of
     * every entry here, including this account's admin entry.
     */
    public AccountGrants copy()
    {
        final AccountGrants result = new AccountGrants(name, getHost(), getPassword());
        result.privileges.clear();

        for (PrivilegeEntry next : this.privileges)
        {
            result.privileges.add((PrivilegeEntry)next.clone());
        }

        return result;
    }

    /* Private & Protected */

    private PrivilegeEntry findEntry(final String schema)
    {
        // Linear scan that ignores case. The first match wins and null means no entry, so an entry
        // whose name differs from an earlier one only by case is never returned.
        PrivilegeEntry entry = null;

        for (int index = 0; index < privileges.size(); index++)
        {
            final PrivilegeEntry next = privileges.get(index);

            if (StringUtil.equalsIgnoreCase(next.getName(), schema))
            {
                entry = next;
                break;
            }
        }

        return entry;
    }

    private final List<PrivilegeEntry> privileges;
    private final AdminPrivilegeEntry adminEntry = new AdminPrivilegeEntry("admin");
    /**
     * Defaults to MySQL. copy does not carry this value over, so a copy starts as MySQL whatever
     * the source was set to.
     */
    private DatabaseType databaseType = DatabaseType.MySQL;
    public final String name;
}
