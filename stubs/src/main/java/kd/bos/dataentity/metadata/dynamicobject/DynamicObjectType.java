// Stand-in for the platform: the type of a data entity; the stand-in's entities are schemaless, so it holds the name.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
