// Stand-in for the platform: the type of a data entity; the stand-in's entities are schemaless, so it holds the name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    private final List<IDataEntityProperty> properties = new ArrayList<>();

    /** The entities are schemaless: a property is listed, and any row may then set it. */
    public void addProperty(IDataEntityProperty property) {
        this.properties.add(property);
    }
}
