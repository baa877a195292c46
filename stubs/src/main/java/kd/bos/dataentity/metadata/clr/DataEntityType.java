// Stand-in for the platform: the ORM type of a plain Java class, which the serializer reads and writes.
package kd.bos.dataentity.metadata.clr;

public class DataEntityType {

    private final Class<?> javaType;

    public DataEntityType(Class<?> javaType) {
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return this.javaType;
    }
}
