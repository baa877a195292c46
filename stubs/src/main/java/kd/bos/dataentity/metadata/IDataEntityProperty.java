// Stand-in for the platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The place of the property in its type; -1 for one outside any type. */
    int getOrdinal();
}
