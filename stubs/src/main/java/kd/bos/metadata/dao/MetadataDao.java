// Stand-in for the platform: the design metadata store; a form's id is its number, its runtime metadata the product's metadata/<formId>.json.
package kd.bos.metadata.dao;

import kd.bos.metadata.form.FormMetadata;
import kd.bos.standin.Metadata;

public final class MetadataDao {

    private MetadataDao() {
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        return new FormMetadata(Metadata.of(id).items());
    }
}
