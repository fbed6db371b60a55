/*
 * Computes the AVG aggregate's result type once and caches it. DECIMAL, DATE, TIME and TIMESTAMP
 * keep the base aggregate's type. Every other type becomes DOUBLE, with its remaining attributes
 * resolved for the current dialect.
 */
package ObroRex;

import java.sql.Types;
import java.util.List;

public final class AverageFunction extends AggregateFunction {

    private ColumnType type;

    public AverageFunction(FunctionCallExpression context, List<ExpressionTypes> args) {
        super(context, "AVG", args);
    }

    @Override
    public ColumnType getResultType(ExpressionState state) throws Exception {
        // Cached after the first call, so a later call with a different state gets the same type.
        if (type == null) {
            ColumnType fType = super.getResultType(state);
            int newType = -1;
            switch (fType.typeCode) {
                case Types.DECIMAL:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    break;
                default:
                    newType = Types.DOUBLE;
                    break;
            }
            if (newType == -1) {
                type = fType;
            } else {
                // The first three entries of the array resolved for DOUBLE become the ColumnType
                // arguments that follow the type code.
                int[] evalType = TypeResolver.resolve(state.getDialect(), newType, null, null,
                        null, false);
                type = new ColumnType(newType, evalType[0], evalType[1], evalType[2]);
            }
        }
        return type;
    }
}
