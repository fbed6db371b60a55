/*
 * A guarded task that counts its connection as active only after one is set and while it reports
 * not closed.
 */
package ObroRex;

class GuardedConnectionTask extends GuardedTask implements ConnectionAware {
    private SessionChannel connection;
    public GuardedConnectionTask(TaskHost host) {
        super(host);
    }
    public void setConnection(SessionChannel conn) {
        connection = conn;
    }
    @Override
    protected boolean isConnectionActive() {
        return connection != null && !connection.isClosed();
    }
}
