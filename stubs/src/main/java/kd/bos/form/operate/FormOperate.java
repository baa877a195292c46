// Stand-in for the platform: an operation run from a form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey) {
        super(operateKey);
    }

    private OperateOption option = OperateOption.create();

    public FormOperate(String operateKey, OperateOption option) {
        this(operateKey);
        this.option = option;
    }

    /** The variables the operation runs with. */
    public OperateOption getOption() {
        return this.option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
