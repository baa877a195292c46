// Stand-in for the platform: the entity types by name; the stand-in's entities are schemaless, so a type is its name; metadata marks a query entity.
package kd.bos.entity;

import kd.bos.standin.Metadata;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return Metadata.of(entityName).isQuery() ? new QueryEntityType(entityName) : new MainEntityType(entityName);
    }
}
