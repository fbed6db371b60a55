/*
 * Holds the driver's fixed identity values and property-name lists as static state, and answers
 * lookups on them. getProperty maps a key, matched without regard to case, to one of three things:
 * a constant, a field, or a value fetched from NodeIdProvider, LicenseManager or the runtime. The
 * operator list and the supported-operations string are built on the first call and then reused.
 * indexOfColumn scans columnNames in steps of stride.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.List;

public class DriverSettings {
    /**
     * Step between the entries that indexOfColumn compares, so with 5 only positions 0, 5, 10 and
     * so on of columnNames are checked.
     */
    private static int stride = 5;
    public static int pageVersion = 1;
    public static int retryLimit = 4;
    public static String[] columnNames = new String[]{};
    public static String buildNumber = "9539";
    public static String driverPackage = "cdata.jdbc.github";
    public static String productCode = "FGRMV";
    public static String datasourceName = "GitHub";
    public static String urlPrefix = "jdbc:github:";
    public static String helpUrl = "https://docs.vendor.example/help/FGM/jdbc/default.htm";
    public static String vendorName = "Example Vendor Ltd.";
    public static String vendorSite = "www.vendor.example";
    public static String copyrightNotice = "All rights reserved.";
    public static Boolean fipsEnabled = false;
    public static String jarFileName = "cdata.jdbc.github.jar";
    public static String protocolName = "jdbc";
    public static String[] schemaSuffixes = new String[]{"_jdbc", "_synch", "_enthubh", "_datahubh"};
    private static String[] passwordProperties = new String[]{"FirewallPassword", "OdaPassword", "Password", "ProxyPassword", "PWD"};
    private static String[] secretProperties = new String[]{"OAuthAccessToken", "OAuthClientSecret", "OAuthEncryptKey", "OAuthRefreshToken", "OAuthVerifier", "OEMKey", "PLI", "SSLCert", "SSLServerCert"};
    private static String[] oauthCachedProperties = new String[]{"OAuthAccessToken", "OAuthExpiresIn", "OAuthRefreshContext", "OAuthRefreshToken", "OAuthTokenTimestamp"};
    private static String[] extraProperties = new String[]{};
    private static String[] operators = null;
    private static String supportedOperations = null;

    /**
     * The lookup is handed straight to ProductRegistry; this class keeps no setting table of its
     * own.
     */
    public static PropertyDefinitionReader findSetting(String name) {
        return ProductRegistry.getSetting(name);
    }

    /**
     * Returns the class's own array rather than a copy, so a caller that writes into it changes
     * what every later caller sees.
     */
    public static String[] getPasswordProperties() {
        return passwordProperties;
    }

    /**
     * Shares its array in the same way as the password list.
     */
    public static String[] getSecretProperties() {
        return secretProperties;
    }

    /**
     * Returns the array index of the first match, not a group number, so a match at position 10
     * gives 10. Entries between stride positions are never compared. While columnNames is still
     * the empty array, the loop never runs and the result is -1.
     */
    public static int indexOfColumn(String name) {
        int index = -1;

        for(int i = 0; i < columnNames.length; i += stride) {
            if (StringUtil.equalsIgnoreCase(name, columnNames[i])) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Builds a new array on each call, with the nine secret names first and the five password
     * names after them. The 14 entries can be changed by the caller without touching either source
     * list.
     */
    public static String[] getSecretAndPasswordProperties() {
        String[] combined = new String[secretProperties.length + passwordProperties.length];
        System.arraycopy(secretProperties, 0, combined, 0, secretProperties.length);
        System.arraycopy(passwordProperties, 0, combined, secretProperties.length, passwordProperties.length);
        return combined;
    }

    public static String[] getOAuthCachedProperties() {
        return oauthCachedProperties;
    }

    public static String[] getExtraProperties() {
        return extraProperties;
    }

    /**
     * Sets the option on a freshly created DriverConfig and leaves the fipsEnabled field as it is.
     */
    public static void enableFipsCompliance() {
        new DriverConfig().setOption("UseFIPSCompliantAPI=true");
    }

    public static String getSupportedOperations() {
        // Filled on first use; the string keeps a trailing comma after its last entry.
        if (supportedOperations == null) {
            supportedOperations = "oauth,select,orderby,count,replicate,insert,update,delete,";
        }

        return supportedOperations;
    }

    public static String[] getOperators() {
        // Built once on the first call; later calls return the same array, in the order =, AND, <,
        // >, <=, >=, <>, !=.
        if (operators == null) {
            List operatorList = new ArrayList<>();
            operatorList.add("=");
            operatorList.add("AND");
            operatorList.add("<");
            operatorList.add(">");
            operatorList.add("<=");
            operatorList.add(">=");
            operatorList.add("<>");
            operatorList.add("!=");
            operators = (String[])operatorList.toArray(new String[0]);
        }

        return operators;
    }

    /**
     * "version" and "VERSION" both reach the Version branch; a key that matches no branch yields
     * null.
     */
    public static String getProperty(String name) {
        if ("Product".equalsIgnoreCase(name)) {
            return "Example Vendor JDBC Driver for GitHub 2025";
        } else if ("Edition".equalsIgnoreCase(name)) {
            return "JDBC";
        } else if ("Version".equalsIgnoreCase(name)) {
            return "25.0.9539.0";
        } else if ("Datasource".equalsIgnoreCase(name)) {
            return datasourceName;
        } else if ("NodeId".equalsIgnoreCase(name)) {
            return NodeIdProvider.getNodeId();
        } else if ("HelpURL".equalsIgnoreCase(name)) {
            return helpUrl;
        } else if ("SKU".equalsIgnoreCase(name)) {
            return "FGM";
        } else if ("Lang".equalsIgnoreCase(name)) {
            return "en";
        } else if ("License".equalsIgnoreCase(name)) {
            return LicenseManager.getLicense();
        } else if ("Location".equalsIgnoreCase(name)) {
            // Path of the location the class was loaded from, as reported by its protection
            // domain's code source.
            return DriverSettings.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        } else if ("Environment".equalsIgnoreCase(name)) {
            return StringUtil.getSystemProperty("java.version", null);
        } else if ("DataSyncVersion".equalsIgnoreCase(name)) {
            return "Starter";
        } else if ("DataSyncCategory".equalsIgnoreCase(name)) {
            return "Source";
        } else if ("AppCfg".equalsIgnoreCase(name)) {
            return "OAUTH_WEB";
        } else if ("DefaultLocation".equalsIgnoreCase(name)) {
            return getDefaultSchemaLocation();
        } else if ("EnterpriseHubVersion".equalsIgnoreCase(name)) {
            return "";
        } else if ("RealDB".equalsIgnoreCase(name)) {
            return "false";
        } else if ("MarketingCategory".equalsIgnoreCase(name)) {
            return "Other";
        } else if ("WhiteLabel".equalsIgnoreCase(name)) {
            return "false";
        } else {
            // SNO is checked last; if fetching the serial number throws, the exception is dropped
            // and the method falls through to null.
            if ("SNO".equalsIgnoreCase(name)) {
                try {
                    return LicenseManager.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
                } catch (Exception ignored) {
                }
            }

            return null;
        }
    }

    public static String lookupNameAt(int index) {
        return null;
    }

    public static LicenseInfo getMetadata() {
        return LicenseManager.getLicenseInfo();
    }

    /**
     * The %APPDATA% part is returned as literal text; nothing here expands it.
     */
    private static String getDefaultSchemaLocation() {
        return "%APPDATA%\\Example Vendor\\GitHub Data Provider\\Schema";
    }
}
