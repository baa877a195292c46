// Stand-in for the platform: the type of a query entity, which reads fields of several entities as one.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    public QueryEntityType(String name) {
        super(name);
    }
}
