// Stand-in for the platform: the type of a data entity; the stand-in's entities are schemaless, so it holds the name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;

public class DynamicObjectType {

    private final String name;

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
}
