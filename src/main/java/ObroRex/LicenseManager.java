package ObroRex;

/**
 * Reports the driver's licence. No licence is installed: there is no licence text, no serial
 * number and an empty LicenseInfo.
 */
public class LicenseManager {
  public static String getLicense() {
    // This is always empty.
    return "";
  }

  /**
   * This always throws. The arrays are never written.
   */
  public static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) throws Exception {
    throw new Exception("No licence is installed.");
  }

  public static LicenseInfo getLicenseInfo() {
    return new LicenseInfo();
  }
}
