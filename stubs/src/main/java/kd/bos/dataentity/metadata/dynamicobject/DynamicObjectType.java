// Stand-in for the platform: the type of a data entity; the stand-in's entities are schemaless, so it holds the name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.standin.Metadata;

public class DynamicObjectType {

    private final String name;
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /** The caption of the entity; the stand-in has no captions, so it is the name. */
    public LocaleString getDisplayName() {
        return new LocaleString(this.name);
    }

    /** The entities are schemaless: a property is listed, and any row may then set it. */
    public void addProperty(IDataEntityProperty property) {
        if (property instanceof DynamicSimpleProperty) {
            ((DynamicSimpleProperty) property).setOrdinal(this.properties.size());
        }
        this.properties.add(property);
    }

    /** A listed property, else the field as the entity's metadata declares it (a combo with its items, ...). */
    public IDataEntityProperty getProperty(String name) {
        return this.properties.stream().filter(property -> property.getName().equals(name)).findFirst()
                .orElseGet(() -> Metadata.of(this.name).property(name));
    }

    /** The listed properties. */
    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(this.properties);
    }
}
