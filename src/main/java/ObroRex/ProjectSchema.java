package ObroRex;

/**
 * A resolved schema as the Projects V2 column listing reads it.
 */
public interface ProjectSchema extends SchemaReference {
}
