package kd.bos.dataentity.metadata;

/**
 * Stand-in for the host platform: a named type of data entity.
 */
public interface IDataEntityType {
    String getName();
}
