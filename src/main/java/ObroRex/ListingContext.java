package ObroRex;

/**
 * What a listing runs in, which the caller hands in.
 */
public interface ListingContext {
}
