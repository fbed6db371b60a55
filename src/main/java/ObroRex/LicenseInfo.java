package ObroRex;

/**
 * What is known of the installed licence; no licence is installed, so nothing is.
 */
public class LicenseInfo {
}
