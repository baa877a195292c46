// Stand-in for the platform: the entity types by name; the stand-in's entities are schemaless, so a type is its name.
package kd.bos.entity;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
