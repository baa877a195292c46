// Stand-in for the platform: the type of a card data set field (a base data record: id, number, name), a fastjson bean.
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import kd.bos.dataentity.entity.DynamicObject;

public class CardDataSetFieldType {

    private Long id;
    private String number;
    private String name;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The field type as the base data record that a field type column holds. */
    public DynamicObject transferToDyn() {
        DynamicObject fieldType = new DynamicObject();
        fieldType.set("id", this.id);
        fieldType.set("number", this.number);
        fieldType.set("name", this.name);
        return fieldType;
    }
}
