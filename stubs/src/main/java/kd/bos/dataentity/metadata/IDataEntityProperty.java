/* Stand-in for the host platform's data entity property interface: a named property with a column alias. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The column of the property. */
    String getAlias();
}
