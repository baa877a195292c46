// Stand-in for the platform: a base data value of a workbench parameter (id, name, number).
package kd.hr.hbp.common.workbench.engine.bo;

public class UniversalBO {

    private final String id;
    private final Object name;
    private final String number;

    public UniversalBO(String id, Object name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getId() {
        return this.id;
    }
}
