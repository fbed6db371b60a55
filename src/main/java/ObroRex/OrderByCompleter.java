package ObroRex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class OrderByCompleter 
{
	private ExpressionArgs exOrderBy;
	private ExpressionArgs exPartKey;
	private EvaluationContext ctx;
	private KeyValue lastKey;
	private  KeyedRowBuffer<KeyValue, ArgumentContext> rowBuffer;
	
	public void configure(List<ExpressionArgs> exprs, EvaluationContext ctx) throws Exception 
	{
		if (exprs != null && exprs.size() > 1)
		{
			// Completion is turned on only when the first expression is an ORDER BY list and the
			// second is a PARTITION list. Otherwise process passes rows through unchanged.
			ExpressionArgs inner = exprs.get(0);
			ExpressionArgs outer = exprs.get(1);
			
			if (inner.isOrderByList() && outer.isPartitionList())
			{				
				this.exOrderBy = inner;
				this.exPartKey = outer;
			}
		}
		this.ctx = ctx;
		if (this.exOrderBy != null)
		{
			Trace.forSession(ctx.getSession()).log("ORDER BY will be completed with partial list : " + ExpressionFormatter.getInstance().format(((ExpressionList)exPartKey).getExpressions()), TraceLevel.COMMENTS);
			this.exPartKey.bind(ctx);
			this.exOrderBy.bind(ctx);
			this.rowBuffer = new KeyedRowBuffer<KeyValue, ArgumentContext>(ctx);
		}
	}
	
	private void flushTo(List<ArgumentContext> rows)
	{
		Iterator<ArgumentContext> iter = this.rowBuffer.values().iterator();
		while(iter.hasNext())
			rows.add(iter.next());
		this.rowBuffer.clear();
	}
	
	public List<ArgumentContext> process(List<ArgumentContext> rows, boolean flush) throws Exception
	{
		if (this.exOrderBy == null)
			return rows;
		List<ArgumentContext> result = new ArrayList<ArgumentContext>();
		Iterator<ArgumentContext> iter = rows.iterator();
		while(iter.hasNext())
		{
			ArgumentContext row = iter.next();
			// Rows with equal ORDER BY keys are collected by partition key. When the ORDER BY key
			// changes, the buffered group is released in partition key order; rows with the same
			// partition key keep the order they came in.
			KeyValue orderKey = (KeyValue)this.exOrderBy.evaluate(row);
			
			//if we encounter a new value, then output buffered values
			if (this.lastKey != null && this.lastKey.compare(orderKey, this.ctx) != 0)
				flushTo(result);
			
			//stash value
			this.lastKey = orderKey;
			KeyValue partKey = (KeyValue)this.exPartKey.evaluate(row);
			this.rowBuffer.put(partKey, row);
		}
		
		// Without flush, the last group stays buffered for the next call, so the final call must
		// pass true.
		if (flush)
			flushTo(result);
		return result;
	}	
}
