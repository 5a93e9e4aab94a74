/* Stand-in for the host platform's data entity type interface: a named type of data objects. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();
}
