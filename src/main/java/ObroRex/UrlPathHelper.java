package ObroRex;

/**
 * Another name of GitHubApiUtils' path helpers.
 */
class UrlPathHelper extends GitHubApiUtils {
}
