/*
 * Wraps one physical JDBC connection for pooling, handing out a single lazily built logical
 * connection over it and telling registered listeners about close or error events. The logical
 * wrapper is given this instance, and fireConnectionEvent is public, so that wrapper can raise
 * events back here. The listener list is guarded by locking on the list itself, while close locks
 * on the object.
 */
package cdata.jdbc.github;

import ObroRex.DriverUtils;
import ObroRex.PooledLogicalConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class GitHubPooledConnection implements PooledConnection {
    private final Vector<ConnectionEventListener> eventListeners;
    private Connection physicalConnection;
    private Connection logicalConnection;

    GitHubPooledConnection(Connection connection) throws SQLException {
        eventListeners = new Vector<ConnectionEventListener>();
        this.physicalConnection = connection;
        this.logicalConnection = null;
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (this.physicalConnection == null) {
            // Every listener gets an error event (type 2) for the missing physical connection.
            fireConnectionEvent(2, new Exception("Invalid physical connection."));
        }

        // Later calls return the same logical wrapper until close sets the field back to null.
        if (this.logicalConnection == null) {
            this.logicalConnection = new PooledLogicalConnection(this.physicalConnection, this);
        }

        return this.logicalConnection;
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        synchronized (this.eventListeners) {
            this.eventListeners.add(listener);
        }
    }

    @Override
    public void close() throws SQLException {
        synchronized (this) {
            if (null != this.logicalConnection) {
                // The logical wrapper is closed before the physical connection, so it never sits
                // open over an already closed connection.
                this.logicalConnection.close();
                this.logicalConnection = null;
            }
            if (null != this.physicalConnection) {
                this.physicalConnection.close();
                // Nulling both fields makes a second close do nothing.
                this.physicalConnection = null;
            }
        }
        // Listeners are cleared under their own lock, after the connection lock has been released.
        synchronized (this.eventListeners) {
            this.eventListeners.clear();
        }
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        synchronized (this.eventListeners) {
            this.eventListeners.remove(listener);
        }
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // eventType 1 notifies connectionClosed, 2 notifies connectionErrorOccurred
    public void fireConnectionEvent(int eventType, Exception e) {
        synchronized (this.eventListeners) {
            // An index loop over the Vector while holding its lock; add and remove also take that
            // lock, so they wait until all listeners have been notified.
            for (int index = 0; index < eventListeners.size(); ++index) {
                ConnectionEventListener l = eventListeners.elementAt(index);
                if (l != null) {
                    // A new event is built for each listener, with the exception converted through
                    // DriverUtils.toSQLException.
                    ConnectionEvent event = new ConnectionEvent(this, DriverUtils.toSQLException(e));

                    // Any eventType other than 1 or 2 notifies nobody.
                    switch (eventType) {
                    case 1:
                        l.connectionClosed(event);
                        break;
                    case 2:
                        l.connectionErrorOccurred(event);
                        break;
                    }
                }
            }
        }
    }
}
