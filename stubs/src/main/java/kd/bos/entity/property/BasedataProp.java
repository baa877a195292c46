// Stand-in for the platform: a base data field, a reference to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicSimpleProperty {

    public BasedataProp(String name) {
        super(name, DynamicObject.class, null);
    }
}
