/*
 * Callback that produces an R from a query and a property of its type.
 */
package ObroRex;

public interface Resolver<R, P> {
    R resolve(Query<P> q, P property) throws Exception;
}
