/*
 * Implements the NTILE window function. validateArguments rejects unsupported call forms. foldRow
 * reads the argument as a bucket count and initialises the row's NtileState with it, the partition
 * size and whether the row is first in its partition.
 */
package ObroRex;

import java.sql.Types;

public class NtileWindowFunction extends WindowFunction
{
   public NtileWindowFunction(WindowContext windowContext, RuntimeColumn columnMetadata, EvalContext evalContext)
   {
      super(windowContext, columnMetadata, evalContext);
   }

   /**
    * When there is no argument at index, a fresh NtileState with a count of 1 is used instead.
    */
   @Override
   protected WindowState argumentAt(ArgumentContext args, int index, boolean unsigned)
   {
      return args.size() <= index ? new NtileState(1L) : (WindowState) args.get(index);
   }


   /**
    * Calls checkOrderBy when there is no ORDER BY, and rejects DISTINCT, a frame, and a sub-query
    * that isn't in outer scope.
    */
   @Override
   public void validateArguments(String name, ExpressionArgs argument, ExpressionArgs partitionBy, ExpressionArgs orderBy, boolean distinct) throws Exception
   {
      if ( orderBy == null )
         checkOrderBy( name );

      if ( distinct )
         checkDistinct( name );

      if ( getOperator().hasFrame() )
         checkFrame( name );
      if ((argument instanceof SubQueryExpression) && !argument.isOuterScope())
         throw ErrorReport.toException(new ErrorDetail(393217, "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"));
   }

   @Override
   protected ScalarValue foldRow(WindowState state, ScalarValue value) throws Exception
   {
      long buckets;

      int type = value.getTypeCode();
      // Any type but INTEGER and BIGINT is rejected.
      if ( type != Types.INTEGER && type != Types.BIGINT )
         throw ErrorReport.toException(new ErrorDetail(393217, "Only constant integer value is allowed in the 'NTILE' argument."));

      // The argument is read as the number of buckets, which must be positive.
      buckets = type == Types.INTEGER ? ((Integer)value.getValue()).intValue() : (Long)value.getValue();

      if (buckets <= 0)
         throw ErrorReport.toException(new ErrorDetail(393217, "Function 'NTILE' takes only positive integer values"));

      // After init the same state object is returned, so the state is what the row evaluates to.
      WindowOperator windowOp = (WindowOperator) getOperator();
      ((NtileState)state).init(buckets, windowOp.getPartitionSize(), windowOp.isFirstInPartition());
      return state;
   }
}
