/*
 * Builds transform nodes that collect key and item pairs from row values into a ListMap of lists,
 * held as the transform context's state.
 */
package ObroRex;

class ListFieldTransformer extends TransformerFactory {
    /// <summary>
    /// Groups the second value of each row into a list keyed by the first value.
    /// </summary>
      class ListTypeNode extends TransformNode {

        public ListTypeNode(ListFieldTransformer factory, ConfigNode config, TypeDescriptor expressionType) {
            super(factory, config, expressionType);
        }

        @Override
        protected TransformContext createContext(ArgumentContext ctx, int i, boolean hasChanges) {
            TransformContext newCtx = super.createContext(ctx, i, hasChanges);
            // A new ListMap is attached only when ctx.size() is at most i, that is, when ctx holds
            // no entry at i; otherwise no map is set here.
            if (ctx.size() <= i) {
                newCtx.setState(new ListMap(getItemType()));
            }

            return newCtx;
        }

        @Override
        protected Value apply(TransformContext ctx, Value value) throws Exception {
            RowValue row = (RowValue) value;
            Value kValue = row.get(0);
            Value itemValue = row.get(1);
            Key k = Keys.of(kValue);
            ListMap saved = (ListMap) ctx.getState();

            ValueList list = saved.get(k);
            // The first row for a key creates an empty list and registers it, so later rows with a
            // key equal under Keys.of append to the same list: rows (a,1), (b,2), (a,3) give a
            // with [1,3] and b with [2].
            if(list == null) {
                list = new ArrayValueList(0, true, k);
                saved.put(k, list);
            }

            list.add(itemValue);
            // Returns the context itself rather than a computed value; the grouped result lives in
            // its state.
            return ctx;
        }

        
    }
      public ListFieldTransformer(FunctionCallExpression call, ExpressionArgs args) {
        super(call, args);
    }

      @Override
      protected TransformNode createNode(Argument argument, TypeDescriptor queryType) throws Exception {
      
            return new ListTypeNode(
                ListFieldTransformer.this, 
                argument.getNode(-1, 1), 
                queryType);
       }
    
  }
