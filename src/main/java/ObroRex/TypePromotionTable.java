/*
 * Maps each supported JDBC type code to an index and reads the promoted type for a pair of codes
 * from a 14 by 14 table. VARCHAR, TINYINT, SMALLINT, INTEGER, BIGINT, NUMERIC, DECIMAL, FLOAT and
 * DOUBLE take indexes 0 to 8, and the codes 5000 to 5003 take 9 to 12. Any other code takes index
 * 13, whose row and column are all DOUBLE.
 */
package ObroRex;

import java.sql.Types;

/**
 * Combines two JDBC type codes into the result type code by looking up both in the table below.
 */

final class TypePromotionTable {

    /**
     * SMALLINT with BIGINT reads RESULTS[2][4] = -5, BIGINT; INTEGER with DECIMAL reads
     * RESULTS[3][6] = 3, DECIMAL; VARCHAR with INTEGER gives INTEGER.
     */
    public static int resultType(int first, int second) {
        return RESULTS[columnIndex(first)][columnIndex(second)];
    }

    private static int columnIndex(int code) {
        switch (code) {
            case Types.TINYINT:
                return 1;
            case Types.BIGINT:
                return 4;
            case Types.NUMERIC:
                return 5;
            case Types.DECIMAL:
                return 6;
            case Types.INTEGER:
                return 3;
            case Types.SMALLINT:
                return 2;
            case Types.FLOAT:
                return 7;
            case Types.DOUBLE:
                return 8;
            case Types.VARCHAR:
                return 0;
            case 5000:
                return 9;
            case 5001:
                return 10;
            case 5002:
                return 11;
            case 5003:
                return 12;
            // Any unlisted code, paired with anything, gives DOUBLE (8).
            default:
                return 13;
        }
    }

    // Rows and columns are indexed by columnIndex.
    private final static int[][] RESULTS =
            {/* 0*/ {12, -6, 5, 4, -5, 2, 3, 6, 8, 5000, 5001, 5002, 5003, 8},
                    /* 1*/ {-6, -6, 5, 4, -5, 2, 3, 6, 8, 5000, 5001, 5002, 5003, 8},
                    /* 2*/ {5, 5, 5, 4, -5, 2, 3, 6, 8, 5, 5001, 5002, 5003, 8},
                    /* 3*/ {4, 4, 4, 4, -5, 2, 3, 6, 8, 4, 4, 5002, 5003, 8},
                    /* 4*/ {-5, -5, -5, -5, -5, 2, 3, 6, 8, -5, -5, -5, 5003, 8},
                    /* 5*/ {2, 2, 2, 2, 2, 2, 3, 6, 8, 2, 2, 2, 2, 8},
                    /* 6*/ {3, 3, 3, 3, 3, 3, 3, 6, 8, 3, 3, 3, 3, 8},
                    /* 7*/ {6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 6, 8},
                    /* 8*/ {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
                    /* 9*/ {5000, 5000, 5, 4, -5, 2, 3, 6, 8, 5000, 5001, 5002, 5003, 8},
                    /* 10*/ {5001, 5001, 5001, 4, -5, 2, 3, 6, 8, 5001, 5001, 5002, 5003, 8},
                    /* 11*/ {5002, 5002, 5002, 5002, -5, 2, 3, 6, 8, 5002, 5002, 5002, 5003, 8},
                    /* 12*/ {5003, 5003, 5003, 5003, 5003, 2, 3, 6, 8, 5003, 5003, 5003, 5003, 8},
                    /* 13*/ {8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8}

            };

}
