/*
 * An expression base that keeps its argument list, the source it is bound to and a cached value
 * type. bind stores the source and asks the subclass to build the type. Both evaluate paths then
 * pass that cached type to the subclass's typed evaluation methods. resolveType fills or converts
 * the same cached type, and getExpressionType reports it once it is set.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpression extends ExpressionBase {

    /**
     * Set by bind and read back through getSource.
     */
    private SourceData sourceData;

    private List<Argument> arguments;

    /**
     * Cached type, set by bind or resolveType; while it is null, getExpressionType falls back to
     * the base class.
     */
    private ValueType valueType;

    AbstractExpression(Element element, String name, ExpressionArgs args) {
        super(name, args);
        // The element is passed to setSource only after the base constructor has stored the name
        // and args.
        setSource(element);
    }

    protected abstract ValueType buildValueType(SourceData sourceData) throws Exception;

    protected abstract EvalResult evaluateWithType(ArgumentContext ctx, ValueType valueType) throws Exception;

    protected abstract EvalResult evaluateWithTypeAlt(ArgumentContext ctx, ValueType valueType) throws Exception;

    protected SourceData getSource() {
        return sourceData;
    }

    /**
     * The first call creates a type for dataType and caches it. Later calls keep the cached type
     * when its code already matches, and otherwise replace it with a converted copy. maxLength is
     * not used here.
     */
    @Override
    protected ValueType resolveType(int dataType, int maxLength) {
        if (valueType == null) {
            valueType = createType(dataType);
            return valueType;
        }
        if (valueType.getTypeCode() != dataType) {
            valueType = ValueType.convert(dataType, valueType);
        }
        return valueType;
    }

    @Override
    public int getExpressionType() {
        return ((valueType != null) ? valueType.getTypeCode() : super.getExpressionType());
    }

    /**
     * A null presentExpr appends expr. Otherwise only the first entry identical (==, not equals)
     * to presentExpr is replaced, and nothing changes if no entry is.
     */
    @Override
    public void replaceArgument(Argument presentExpr, Argument expr) {
        List<Argument> expressions = getArguments();
        if (presentExpr == null) {
            expressions.add(expr);
        } else {
            for (int i = 0; i < expressions.size(); i++) {
                Argument currExpr = expressions.get(i);
                if (currExpr == presentExpr) {
                    expressions.set(i, expr);
                    break;
                }
            }
        }
    }

    @Override
    public List<Argument> getArguments() {
        // Created lazily, so replaceArgument and isDeterministic always work on a list, even an
        // empty one.
        if (arguments == null) {
            arguments = new ArrayList<Argument>();
        }
        return arguments;
    }

    /**
     * True for an empty argument list; false as soon as any argument reports itself
     * non-deterministic.
     */
    @Override
    public boolean isDeterministic() {
        List<Argument> arguments = getArguments();
        for (ExpressionArgs argument : arguments) {
            if (!argument.isDeterministic()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before evaluate or evaluateAlt, which otherwise pass whatever type resolveType
     * cached, or null.
     */
    @Override
    public void bind(SourceData sourceData) throws Exception {
        this.sourceData = sourceData;
        this.valueType = buildValueType(sourceData);
    }

    @Override
    protected EvalResult evaluate(ArgumentContext ctx) throws Exception {
        return evaluateWithType(ctx, valueType);
    }

    @Override
    public EvalResult evaluateAlt(ArgumentContext ctx) throws Exception {
        return evaluateWithTypeAlt(ctx, valueType);
    }
}
