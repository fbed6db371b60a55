/*
 * Holds a task's status code, which starts at 0, and the last recorded exception, next to an owner
 * location and a limit fixed at construction; the setters overwrite both fields without checks.
 */
package ObroRex;

class TaskState {
    private int status;
    private Exception error;
    private int limit;
    private SourceLocation owner;

    public TaskState(SourceLocation owner, int limit) {
        this.owner = owner;
        this.limit = limit;
        this.status = 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public int getStatus() {
        return this.status;
    }

    public Exception getError() {
        return this.error;
    }

    public int getLimit() {
        return this.limit;
    }
}
