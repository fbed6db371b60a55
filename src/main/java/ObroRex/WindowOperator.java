/*
 * Evaluates one window function call over partitions and ordered rows. prepare moves the PARTITION
 * BY and ORDER BY arguments out of the argument list into a partition store and a sorted index;
 * addRow then feeds every input row into them, or, when neither exists, accumulates directly into
 * the first row. computeRows walks the sorted rows through computeWindow, which detects peer
 * groups and partition boundaries and drives the nested WindowFrame, a ring of accumulator rows
 * that yields each row's frame value. Stores and indexes live in tables keyed by name, so
 * operators with the same partition or order can share one through reuseShared.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Window function expression whose per-row result is computed from other rows, so its value is
 * never folded or treated as constant.
 */
class WindowOperator extends FunctionExpression implements PartitionedFunction {

   /**
    * Identity sentinels: a name mapped to NULL_STORE or NULL_INDEX in the shared tables means no
    * shared structure is usable, and the operator fills its own.
    */
   static final PartitionMap NULL_STORE = new HashPartitionMap(null);

   static final SortedIndex<SortKey, DataRow> NULL_INDEX = new TreeIndex<>(null);

   /**
    * Groups rows by partition key; the first row of a group represents it, and its count holds the
    * group's row total.
    */
   private PartitionMap partitionStore;

   private Expression partitionExpr;

   private SortedIndex<SortKey, DataRow> orderIndex;

   private Expression orderExpr;

   /**
    * With neither partition nor order, the first row added; every row's result is computed into it
    * and copied from it.
    */
   private DataRow currentRow;

   private String orderName = "";

   private String partitionName = "";

   /**
    * Row from which argument values are read when computeValue runs with a null row.
    */
   private DataRow startRow;

   /**
    * Position in startRow of the single argument value; a list of argument values starts at
    * rowOffset + 1 instead.
    */
   private int rowOffset;

   private int currentIndex;

   /**
    * Peer comparison result for the current row: 0 when its sort key equals the previous peer
    * group's, nonzero when a new group starts.
    */
   private int peerChange;

   private boolean firstInPartition;

   private List<DataRow> rowList;

   /**
    * Offset of the current partition's first row within the row list; together with partitionSize
    * it is exposed to window functions.
    */
   private int rowBase;

   private int partitionSize;

   private Hashtable<String, Object> options;

   private WindowOperator.WindowFrame frame;

   /**
    * True when the OVER clause has a non-empty ORDER BY; prepare passes framed calls without one
    * to validateFrame.
    */
   private boolean ordered;

   /**
    * Upper-cased names of functions that need window processing even over an unbounded frame.
    */
   private static HashSet<String> SPECIAL_FUNCTIONS = new HashSet<>();

   public WindowOperator(FunctionCallNode call, FrameClause frameClause, Expression expression) throws Exception {
      super(call, expression);
      this.frame = new WindowOperator.WindowFrame(frameClause, this);
      this.ordered = call.getOverClause().getOrderBy() != null && !call.getOverClause().getOrderBy().isEmpty();
      if (call.getArguments() == null || call.getArguments().size() == 0) {
         // functions called without arguments get a placeholder argument
         this.replaceArgument(null, new ConstantArgument(LiteralNode.emptyValue(), this, ""));
      }

      // options stays null unless the call is an aggregate with IGNORE NULLS, so getOptions may
      // return null.
      if (call instanceof AggregateCallNode && ((AggregateCallNode)call).isIgnoreNulls()) {
         this.options = new Hashtable<>();
         this.options.put("ignore_nulls", true);
      }
   }

   private static void setRowValue(DataRow row, int index, FieldValue value) {
      row.set(index, value);
   }

   private void startFrame(
      DataRow start, DataRow current, int peerChange, boolean firstInPartition, List<DataRow> rows, int rowBase, int partitionSize
   ) throws Exception {
      // Binds current as the row receiving the result and records the frame context, then computes
      // with a null row so arguments come from start via rowOffset.
      this.bindRow(current, false);
      this.startRow = start;
      this.peerChange = peerChange;
      this.firstInPartition = firstInPartition;
      this.rowList = rows;
      this.rowBase = rowBase;
      this.partitionSize = partitionSize;
      this.computeValue(null);
   }

   @Override
   public List<Expression> collectExpressions(List<Expression> list) {
      if (list == null) {
         list = new ArrayList<>();
      }

      list.add(0, this);
      int index = 1;

      for (Expression arg : this.getChildren()) {
         if (!arg.isOrderBy() && !arg.isPartitionBy()) {
            list.add(index++, arg);
         }
      }

      return list;
   }

   @Override
   public FieldValue evaluateInFrame(DataRow row, DataRow frameRow, int index) throws Exception {
      // Evaluates with frameRow bound as the accumulator row and row as the argument source,
      // remembering index for currentIndex.
      this.currentIndex = index;
      this.setIndex(index);
      this.bindRow(frameRow, true);
      return this.computeValue(row);
   }

   @Override
   protected int currentIndex() {
      return this.currentIndex;
   }

   @Override
   protected WindowFunction createFunction(ExpressionNode argument, ExecutionContext context) throws Exception {
      SyntaxNode argNode = argument.getSyntaxNode(-1, 0);
      // Window-specific functions are picked by case-insensitive name; the reversed directional
      // variant differs only by its flag, and any other name falls back to the parent.
      if (ValueChecks.equalsIgnoreCase(this.getName(), WindowFunctionNames.DIRECTIONAL)) {
         return new DirectionalWindowFunction(this, argNode, context, false);
      } else if (ValueChecks.equalsIgnoreCase(this.getName(), WindowFunctionNames.DIRECTIONAL_REVERSED)) {
         return new DirectionalWindowFunction(this, argNode, context, true);
      } else if (ValueChecks.equalsIgnoreCase(this.getName(), WindowFunctionNames.POSITION)) {
         return new PositionWindowFunction(this, argNode, context);
      } else if (ValueChecks.equalsIgnoreCase(this.getName(), WindowFunctionNames.NTILE)) {
         return new NtileWindowFunction(this, argNode, context);
      } else if (ValueChecks.equalsIgnoreCase(this.getName(), WindowFunctionNames.RANK)) {
         return new RankWindowFunction(this, argNode, context);
      } else {
         return ValueChecks.equalsIgnoreCase(this.getName(), WindowFunctionNames.DISTRIBUTION)
            ? new DistributionWindowFunction(this, argNode, context)
            : super.createFunction(argument, context);
      }
   }

   @Override
   public boolean reuseShared(Hashtable<String, PartitionMap> stores, Hashtable<String, SortedIndex<SortKey, DataRow>> indexes) {
      // Adopts shared structures and reports whether this operator can skip building its own.
      // Returns true only when a shared order index is found and the partition store is either not
      // needed or also shared; a partitioned call without ORDER BY returns false.
      boolean result = this.partitionExpr == null;
      if (this.partitionExpr != null && stores.containsKey(this.partitionName)) {
         PartitionMap store = stores.get(this.partitionName);
         if (store != NULL_STORE) {
            if (this.orderExpr == null) {
               return false;
            }

            // The store is taken over even if the method later returns false because no order
            // index is shared.
            this.partitionStore = store;
            result = true;
         }
      }

      if (this.orderExpr != null && indexes.containsKey(this.orderName)) {
         SortedIndex<SortKey, DataRow> index = indexes.get(this.orderName);
         if (index != NULL_INDEX) {
            this.orderIndex = index;
            return result;
         }
      }

      return false;
   }

   @Override
   public void addRow(DataRow row, int rowIndex, Hashtable<String, PartitionMap> stores, Hashtable<String, SortedIndex<SortKey, DataRow>> indexes) throws Exception {
      // Without partition or order every row joins one running computation held in currentRow, and
      // each row receives currentRow's result value.
      if (this.partitionExpr == null && this.orderExpr == null) {
         this.initializeState();
         if (this.currentRow == null) {
            this.currentRow = row;
         }

         this.startFrame(row, this.currentRow, 0, false, null, 0, rowIndex);
         setRowValue(row, this.getResultIndex(), this.currentRow.getValue(this.getResultIndex()));
      } else {
         if (this.partitionExpr != null) {
            boolean noOrder = this.orderExpr == null;
            boolean noStore = !stores.containsKey(this.partitionName) || stores.get(this.partitionName) == NULL_STORE;
            // Groups are built here unless an ordered call will reuse a shared store that another
            // operator fills.
            if (noOrder || noStore) {
               this.initializeState();
               PartitionKey key = (PartitionKey)this.partitionExpr.evaluate(row);
               key.setCompareMode(true);
               DataRow existing = this.partitionStore.findGroup(key);
               if (existing == null) {
                  // The group representative starts at count 0 and is counted below like every
                  // other row, so three rows with one key give it count 3.
                  row.setCount(0);
                  // Rows must be PartitionRow instances to serve as group representatives.
                  this.partitionStore.addGroup(key, (PartitionRow)row);
                  // Unordered partitions accumulate at add time: the first row starts the frame,
                  // and later rows add into the representative and copy its result.
                  if (noOrder) {
                     this.startFrame(row, row, 0, true, null, 0, rowIndex);
                  }

                  existing = row;
               } else if (noOrder) {
                  this.startFrame(row, existing, 0, false, null, 0, rowIndex);
                  setRowValue(row, this.getResultIndex(), existing.getValue(this.getResultIndex()));
               }

               existing.setCount(existing.getCount() + 1);
            }
         }

         // Rows enter the sorted index only when no shared index exists for this order name.
         if (this.orderExpr != null && (!indexes.containsKey(this.orderName) || indexes.get(this.orderName) == NULL_INDEX)) {
            SortKey entry = (SortKey)this.orderExpr.evaluate(row);
            entry.setCompareMode(false);
            this.orderIndex.put(entry, row);
         }
      }
   }

   @Override
   public List<DataRow> computeRows(ExecutionContext context, int limit, Hashtable<String, PartitionMap> stores, Hashtable<String, SortedIndex<SortKey, DataRow>> indexes) throws Exception {
      this.initializeState();
      // When the name is present in the shared table, this operator's store is published under it,
      // replacing a sentinel, so later operators can reuse it; otherwise the store is cleared once
      // done.
      boolean hasPartitionStore = stores.containsKey(this.partitionName);
      if (hasPartitionStore) {
         stores.put(this.partitionName, this.partitionStore);
      }

      if (this.orderExpr == null) {
         if (this.partitionExpr == null) {
            // The whole input is one group, so only currentRow needs its final evaluation; no rows
            // are returned.
            this.evaluate(this.currentRow);
            return null;
         }

         for (PartitionRow partitionRow : this.partitionStore.values()) {
            this.evaluate(partitionRow);
         }

         if (!hasPartitionStore) {
            this.partitionStore.clear();
         }

         return null;
      } else {
         boolean hasOrderIndex = indexes.containsKey(this.orderName);
         if (hasOrderIndex) {
            indexes.put(this.orderName, this.orderIndex);
         }

         this.currentIndex = 0;
         // Direct mode streams rows through the frame; when the function needs partition counts, a
         // flag list records each row's peer comparison for a second pass.
         List result = this.computeWindow(
            !this.needsPartitionCount(),
            this.orderIndex.keys(),
            this.orderIndex.values(),
            new ArrayList(),
            0,
            this.orderIndex.keys().size(),
            this.needsPartitionCount() ? new ArrayList() : null,
            this.partitionExpr,
            context,
            limit
         );
         // Restores currentIndex to the result slot after the window walk used it as a running
         // index.
         this.currentIndex = this.getResultIndex();
         if (!hasOrderIndex) {
            this.orderIndex.clear();
         }

         return result;
      }
   }

   // When direct is false, rows are buffered per partition and processed again once the partition size is known.
   private List<DataRow> computeWindow(
      boolean direct,
      Collection<SortKey> orderKeys,
      Collection<DataRow> rows,
      List<DataRow> result,
      int startIndex,
      int endIndex,
      List<Integer> orderFlags,
      Expression keyExpr,
      ExecutionContext context,
      int limit
   ) throws Exception {
      PartitionRow lastPartition = null;
      SortKey prevKey = null;
      // partitionSize starts as endIndex, the whole range, until a partition store supplies the
      // real group count.
      int partitionSize = endIndex;
      int rowBase = startIndex;
      List<DataRow> pending = direct ? null : new ArrayList<>();
      Iterator keyIterator = orderKeys != null ? orderKeys.iterator() : null;
      int argIndex = 0;
      boolean first = true;
      int stop = 0;
      Iterator rowIterator = rows.iterator();

      while (rowIterator.hasNext() && stop == 0) {
         DataRow row = (DataRow)rowIterator.next();
         // The frame template is reloaded from every row so new accumulator slots copy that row's
         // count and result value.
         this.frame.startPartition(row, this.getResultIndex());
         // The second pass passes the same list as rows and result, so rows are not appended
         // twice.
         if (result != rows) {
            result.add(row);
         }

         int cmp;
         if (keyIterator != null) {
            SortKey curKey = (SortKey)keyIterator.next();
            // In ROWS mode and for the first row cmp is 1, so every row starts its own peer group;
            // in RANGE mode prevKey changes only when the key differs, so equal keys share a
            // group.
            if (prevKey != null && !this.frame.isRows()) {
               curKey.setCompareMode(true);

               try {
                  cmp = curKey.compareWith(prevKey, context);
                  if (cmp != 0) {
                     prevKey = curKey;
                  }
               } finally {
                  curKey.setCompareMode(false);
               }
            } else {
               prevKey = curKey;
               cmp = 1;
            }

            // First-pass comparisons are recorded so the second pass, which has no keys, can
            // replay them by row position.
            if (orderFlags != null) {
               orderFlags.add(Integer.valueOf(cmp));
            }
         } else {
            cmp = orderFlags.get(argIndex).intValue();
         }

         if (cmp != 0) {
            // Partition lookup happens only at a peer change; a change of group flushes the
            // buffered rows of the previous partition.
            if (keyExpr != null) {
               PartitionKey key = (PartitionKey)keyExpr.evaluate(row);
               key.setCompareMode(true);
               DataRow partitionRow = this.partitionStore.findGroup(key);
               if (partitionRow != lastPartition) {
                  if (!direct && pending.size() > 0) {
                     // The flag sublist starts at rowBase, the previous partition's first row.
                     // E.g. partitions of 2 and 3 rows use flags 0..2 here and, after rowBase
                     // becomes 2, flags 2..5 in the final call.
                     this.computeWindow(true, null, pending, pending, 0, pending.size(), orderFlags.subList(rowBase, rowBase + pending.size()), null, context, Integer.MAX_VALUE);
                     pending.clear();
                     rowBase += partitionSize;
                  }

                  first = true;
                  // The limit is checked only when a new partition begins; once reached, the loop
                  // ends after the current row.
                  stop = result.size() >= limit ? 1 : 0;
                  lastPartition = (PartitionRow)partitionRow;
                  partitionSize = partitionRow.getCount();
               }
            }

            if (!direct) {
               pending.add(row);
               argIndex++;
               continue;
            }

            // A new peer group advances the frame; first resets it for a new partition sized by
            // partitionSize.
            this.frame.advance(first, partitionSize);
         }

         if (!direct) {
            pending.add(row);
         } else {
            // Each accumulator row in the frame ring takes in the current row before accept hands
            // the row its frame value.
            for (DataRow frameRow : this.frame.pendingRows()) {
               this.startFrame(row, frameRow, cmp, first, result, rowBase, partitionSize);
            }

            this.frame.accept(row);
            first = false;
         }

         argIndex++;
      }

      // Direct mode assigns values still held for following rows; buffered mode processes the last
      // partition's rows.
      if (direct) {
         this.frame.flush();
      } else {
         this.computeWindow(true, null, pending, pending, 0, pending.size(), orderFlags.subList(rowBase, rowBase + pending.size()), null, context, Integer.MAX_VALUE);
      }

      return result;
   }

   @Override
   public boolean needsWindowProcessing() {
      // Special functions always need window processing, others only when their frame is bounded.
      return SPECIAL_FUNCTIONS.contains(this.getName().toUpperCase()) || !this.frame.isUnbounded();
   }

   @Override
   public String getPartitionName() {
      return this.partitionName;
   }

   @Override
   public String getOrderName() {
      return this.orderName;
   }

   @Override
   public void clearState() {
      // Empties both structures, which may be shared ones adopted through reuseShared.
      if (this.partitionStore != null) {
         this.partitionStore.clear();
      }

      if (this.orderIndex != null) {
         this.orderIndex.clear();
      }
   }

   @Override
   public List<ExpressionNode> getChildren() {
      return super.getChildren();
   }

   @Override
   public void prepare(ExecutionContext context) throws Exception {
      super.prepare(context);
      // Iterates a copy because replaceArgument changes the argument list during the loop.
      List args = this.getArgumentList();
      if (args != null) {
         List copy = new ArrayList<>();
         copy.addAll(args);

         for (ExpressionNode arg : (List<ExpressionNode>)copy) {
            if (!arg.isPartitionBy()) {
               if (!arg.isOrderBy()) {
                  continue;
               }

               // An ORDER BY argument gets its own sorted index and, from a WindowSpecNode, the
               // name under which it can be shared; PARTITION BY gets a partition store the same
               // way.
               this.orderIndex = new TreeIndex<>(context);
               this.orderExpr = arg;
               if (arg instanceof WindowSpecNode) {
                  this.orderName = ((WindowSpecNode)arg).orderKeyName();
               }
            } else {
               this.partitionStore = new HashPartitionMap(context);
               this.partitionExpr = arg;
               if (arg instanceof WindowSpecNode) {
                  this.partitionName = ((WindowSpecNode)arg).partitionKeyName();
               }
            }

            // partition and order expressions are not passed on as function arguments
            this.replaceArgument(arg, (ExpressionNode)null);
         }
      }

      // Frame bounds without ORDER BY are checked against the function's name.
      if (this.frame.hasBounds() && !this.ordered) {
         WindowFunction.validateFrame(this.getName());
      }

      this.setWindow(this.partitionExpr, this.orderExpr, this.frame.hasBounds());
      this.completePreparation();
   }

   @Override
   protected List<FieldValue> getArgumentValues(DataRow row) throws Exception {
      // A null row means frame evaluation: argument values are read from startRow, consecutively
      // from rowOffset + 1, one per argument. E.g. rowOffset 4 with two arguments reads slots 5
      // and 6.
      if (row != null) {
         return super.getArgumentValues(row);
      } else {
         List result = null;
         if (this.getArgumentList() != null) {
            result = new ArrayList<>();
            int index = this.rowOffset + 1;
            int count = 0;

            while (count < this.getArgumentList().size()) {
               result.add(this.startRow.getValue(index));
               count++;
               index++;
            }
         }

         return result;
      }
   }

   @Override
   protected FieldValue getArgumentValue(DataRow row) throws Exception {
      return row == null ? this.startRow.getValue(this.rowOffset) : super.getArgumentValue(row);
   }

   /**
    * Window functions read the peer change, partition start and partition size that startFrame
    * recorded.
    */
   public int getPeerChange() throws Exception {
      return this.peerChange;
   }

   public boolean isFirstInPartition() throws Exception {
      return this.firstInPartition;
   }

   public int getPartitionSize() throws Exception {
      return this.partitionSize;
   }

   @Override
   public void setRowOffset(int offset) {
      this.rowOffset = offset;
   }

   @Override
   public boolean isFoldable() {
      return false;
   }

   @Override
   public boolean isConstant() {
      return false;
   }

   @Override
   public boolean isWindowFunction() {
      return true;
   }

   public Hashtable<String, Object> getOptions() {
      return this.options;
   }

   static {
      SPECIAL_FUNCTIONS.add(WindowFunctionNames.NTILE.toUpperCase());
      SPECIAL_FUNCTIONS.add(WindowFunctionNames.POSITION.toUpperCase());
      SPECIAL_FUNCTIONS.add(WindowFunctionNames.DIRECTIONAL.toUpperCase());
      SPECIAL_FUNCTIONS.add(WindowFunctionNames.DIRECTIONAL_REVERSED.toUpperCase());
      SPECIAL_FUNCTIONS.add(WindowFunctionNames.RANK.toUpperCase());
      SPECIAL_FUNCTIONS.add(WindowFunctionNames.DISTRIBUTION.toUpperCase());
   }

   // Keeps a ring of accumulator rows for the frame bounds of the current partition.
   class WindowFrame {
      /**
       * Owner whose accumulator sits in slot valueIndex of each ring row and whose result slot
       * receives finished values.
       */
      private final FunctionExpression owner;
      private boolean rowsMode;
      private FrameBound startBound;
      private FrameBound endBound;
      /**
       * Template copied into new ring slots; startPartition refills it with a row's count and
       * result value.
       */
      private final DataRow emptyRow;
      /**
       * Ring of accumulator rows indexed modulo ringSize.
       */
      private final List<DataRow> buffer = new ArrayList<>();
      private int valueIndex;
      /**
       * Frame offsets in rows or peer groups; an unbounded side is stored as 1073741822, and
       * frameSize is their sum plus one.
       */
      private int precedingRows = 1073741823;
      private int followingRows = 0;
      private int leadRows = 0;
      private int trailRows = 0;
      /**
       * Sizes clipped to the current partition by setCurrent; ringSize is how many accumulator
       * rows can be live at once.
       */
      private int windowRows;
      private int ringSize;
      /**
       * Index of the current peer group within the partition, -1 before the first.
       */
      private int currentIndex = -1;
      private int frameSize = 1073741823;
      private int currentRowCount;
      /**
       * True until the first row of the current peer group reaches accept, which then opens a new
       * bucket.
       */
      private boolean firstRow = true;
      /**
       * Buckets of rows waiting for their following rows before they get a value.
       */
      private final WindowOperator.WindowFrame.RowDeque deque = new WindowOperator.WindowFrame.RowDeque();

      WindowFrame(FrameClause frameSpec, FunctionExpression owner) throws Exception {
         if (frameSpec != null) {
            this.rowsMode = frameSpec.getUnit().equals(FrameUnit.ROWS);
            this.startBound = frameSpec.getStart();
            this.endBound = frameSpec.getEnd();
         }

         this.owner = owner;
         this.valueIndex = 0;
         this.emptyRow = new ArrayDataRow(0);
         this.initBounds();
      }

      private Exception boundaryError() {
         return ErrorReport.toException(new ErrorMessage(ErrorCategory.STMT, "Boundary value should be a positive number of the integer type in the range 1-1073741822"));
      }

      private int parseBound(FilterNode bound) throws Exception {
         // Accepts an integer literal, or evaluates a non-literal bound's expression; the result
         // must lie in 1..1073741822, so zero and negatives fail.
         if (!(bound instanceof LiteralNode)) {
            throw this.boundaryError();
         } else {
            LiteralNode literal = (LiteralNode)bound;
            int intValue;
            if (literal.isLiteral()) {
               if (literal.getTypeCode() != Types.INTEGER) {
                  throw this.boundaryError();
               }

               Object value = literal.getLiteralValue();
               if (!(value instanceof Integer)) {
                  throw this.boundaryError();
               }

               intValue = (Integer)value;
            } else {
               ValueExpression expr = bound.getExpression();
               if (expr == null) {
                  throw this.boundaryError();
               }

               intValue = expr.evaluateInt(-1);
            }

            if (intValue > 0 && intValue <= 1073741822) {
               return intValue;
            } else {
               throw this.boundaryError();
            }
         }
      }

      private void initBounds() throws Exception {
         // Missing start or UNBOUNDED PRECEDING means 1073741822 preceding, CURRENT ROW means 0; a
         // missing end or CURRENT ROW means 0 following. E.g. 2 PRECEDING AND 1 FOLLOWING gives 2,
         // 1 and frameSize 4.
         this.precedingRows = this.startBound == null || this.startBound.getKind().equals(FrameBoundKind.UNBOUNDED_PRECEDING)
            ? 1073741822
            : (this.startBound.getKind().equals(FrameBoundKind.CURRENT_ROW) ? 0 : this.parseBound(this.startBound.getOffset()));
         this.followingRows = this.endBound != null && !this.endBound.getKind().equals(FrameBoundKind.CURRENT_ROW)
            ? (this.endBound.getKind().equals(FrameBoundKind.UNBOUNDED_FOLLOWING) ? 1073741822 : this.parseBound(this.endBound.getOffset()))
            : 0;
         this.frameSize = this.precedingRows + this.followingRows + 1;
         this.currentRowCount = this.frameSize;
         this.windowRows = this.currentRowCount;
      }

      private void setCurrent(int current) {
         // Clips the frame to a partition of current groups. With 2 preceding, 1 following and 3
         // groups: lead 1, trail 2, windowRows 4, ringSize 3.
         this.currentRowCount = current;
         this.leadRows = Math.min(this.currentRowCount, this.followingRows);
         this.trailRows = Math.min(this.currentRowCount, this.precedingRows);
         this.windowRows = this.leadRows + this.trailRows + 1;
         this.ringSize = Math.min(this.frameSize, this.currentRowCount);
      }

      private void resetTo(int index) throws Exception {
         // Finishes the previous partition before clearing the ring, so buckets still waiting get
         // their values.
         this.flush();
         this.currentIndex = -1;
         this.setCurrent(index);
         this.buffer.clear();
      }

      private boolean isBeyondFrame() {
         // True when the frame is wider than the partition can fill, e.g. 2 preceding and 1
         // following over one group gives windowRows 3 against 1 + 1; then slot 0 is the frame
         // start and no slot is reset.
         return this.windowRows > this.currentRowCount + this.leadRows;
      }

      private int frameStartIndex() {
         return this.isBeyondFrame() ? 0 : Math.max(0, this.currentIndex - this.windowRows + 1) % this.ringSize;
      }

      private int frameEndIndex() {
         // Slot of the accumulator leaving the frame; it stays -1, since Java's remainder keeps
         // the sign, until currentIndex reaches windowRows.
         return this.isBeyondFrame() ? -1 : Math.max(-1, this.currentIndex - this.windowRows) % this.ringSize;
      }

      public boolean isRows() {
         return this.rowsMode;
      }

      public boolean hasBounds() {
         return this.startBound != null || this.endBound != null;
      }

      public void startPartition(DataRow row, int index) {
         this.emptyRow.clear();
         this.emptyRow.setCount(row.getCount());
         this.emptyRow.add(row.getValue(index));
      }

      public void advance(boolean newPartition, int index) throws Exception {
         // Moves to the next peer group and makes sure the ring has a slot at the frame start and,
         // after the first group, up to leadRows + trailRows slots; new slots copy the template.
         if (newPartition) {
            this.resetTo(index);
         }

         this.currentIndex++;
         this.firstRow = true;
         int bufferLimit = this.currentIndex > 0 && !this.isBeyondFrame() ? Math.min(this.currentIndex, this.leadRows + this.trailRows) : 0;
         int startIndex = this.frameStartIndex();
         int endIndex = this.frameEndIndex();

         while (Math.max(startIndex, bufferLimit) >= this.buffer.size()) {
            this.buffer.add(this.emptyRow.copy());
         }

         for (int pos = 0; pos < this.buffer.size(); pos++) {
            DataRow bufRow = this.buffer.get(pos);
            Accumulator agg = (Accumulator)bufRow.getValue(this.valueIndex);
            // For incremental functions the accumulator is copied before evaluate, and that copy
            // is written back into the slot.
            if (this.owner.isIncremental()) {
               agg = agg.duplicate();
               this.owner.evaluate(bufRow);
            }

            // The first group of a partition resets every slot; later only the slot leaving the
            // frame is reset for reuse.
            if (this.currentIndex == 0 || pos == endIndex) {
               agg.reset();
            }

            setRowValue(bufRow, this.valueIndex, agg);
         }
      }

      private Accumulator currentAggregate() throws Exception {
         // Reads the accumulator at the frame start; non-incremental functions get a copy,
         // incremental ones the live object.
         int index = this.frameStartIndex();
         Accumulator agg = (Accumulator)this.buffer.get(index).getValue(this.valueIndex);
         if (!this.owner.isIncremental()) {
            agg = agg.duplicate();
         }

         return agg;
      }

      public void accept(DataRow row) throws Exception {
         Accumulator agg = this.currentAggregate();
         // With no following rows each row takes its value at once.
         if (this.followingRows <= 0) {
            setRowValue(row, this.owner.getResultIndex(), agg);
         } else {
            // rows wait until enough following rows have been seen
            boolean skip;
            WindowOperator.WindowFrame.RowBuffer bucket;
            // The first row of a peer group opens a bucket and may release the oldest; later peers
            // join that bucket and wait. E.g. with 1 FOLLOWING, group A opens a bucket and waits;
            // group B finds one bucket queued, so A's rows get the aggregate that now includes B.
            if (this.firstRow) {
               this.firstRow = false;
               skip = this.deque.size() < this.followingRows;
               bucket = this.deque.addBucket();
            } else {
               skip = true;
               bucket = this.deque.currentBucket();
            }

            bucket.push(row);
            if (!skip) {
               WindowOperator.WindowFrame.RowBuffer done = this.deque.pollBucket();

               DataRow value;
               while (done != null && (value = done.pollRow()) != null) {
                  setRowValue(value, this.owner.getResultIndex(), agg);
               }
            }
         }
      }

      public void flush() throws Exception {
         // Incremental functions evaluate every ring row first; remaining buckets then get values
         // at successive group indices.
         if (this.owner.isIncremental()) {
            for (DataRow bufRow : this.buffer) {
               this.owner.evaluate(bufRow);
            }
         }

         if (!this.deque.hasNoBuckets()) {
            if (!this.isRows()) {
               // RANGE frames recompute the clip sizes as if the partition ended at the current
               // group.
               this.setCurrent(this.currentIndex + 1);
            }

            while (!this.deque.hasNoBuckets()) {
               this.currentIndex++;
               Accumulator agg = this.currentAggregate();
               WindowOperator.WindowFrame.RowBuffer bucket = this.deque.pollBucket();

               DataRow row;
               while (bucket != null && (row = bucket.pollRow()) != null) {
                  setRowValue(row, this.owner.getResultIndex(), agg);
               }
            }
         }
      }

      public boolean isUnbounded() {
         // True with no start bound, or for a RANGE frame from UNBOUNDED PRECEDING to CURRENT ROW
         // or to no end; any ROWS frame with a start bound counts as bounded.
         return this.startBound == null
            || !this.isRows()
               && this.startBound.getKind().equals(FrameBoundKind.UNBOUNDED_PRECEDING)
               && (this.endBound == null || this.endBound.getKind().equals(FrameBoundKind.CURRENT_ROW));
      }

      public List<DataRow> pendingRows() {
         // Returns the live ring list that computeWindow iterates.
         return this.buffer;
      }

      class RowBuffer {
         /**
          * FIFO of the rows of one peer group.
          */
         private Queue<DataRow> rows = new LinkedList<>();

         void push(DataRow row) {
            this.rows.add(row);
         }

         DataRow pollRow() {
            return this.rows.poll();
         }
      }

      class RowDeque extends ArrayDeque<WindowOperator.WindowFrame.RowBuffer> {
         /**
          * Newest bucket, so later rows of the same group join it.
          */
         private WindowOperator.WindowFrame.RowBuffer lastBucket;

         WindowOperator.WindowFrame.RowBuffer addBucket() {
            this.lastBucket = new RowBuffer();
            this.add(this.lastBucket);
            return this.lastBucket;
         }

         WindowOperator.WindowFrame.RowBuffer currentBucket() {
            return this.lastBucket;
         }

         WindowOperator.WindowFrame.RowBuffer pollBucket() {
            // Removes the oldest bucket, or returns null when none is queued.
            return this.poll();
         }

         boolean hasNoBuckets() {
            return this.isEmpty();
         }
      }
   }
}
