// Stand-in for the platform: reads a data entity back from its text form (JSON, as SerializationUtils writes it).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public final class DataEntitySerializer {

    private DataEntitySerializer() {
    }

    /** null text gives null. */
    public static Object deSerializerFromString(String text, DataEntityType type) {
        return JSON.parseObject(text, type.getJavaType());
    }
}
