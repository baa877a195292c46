// Stand-in for the platform: the form service of the application server; it runs an operation on an open page, as a call from another page.
package kd.bos.mservice.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.standin.Host;

public class FormService {

    /**
     * Runs the operation on the view of the page, with the variables as its option, through the view's plug-ins;
     * the result comes back serialized under "operationResult".
     */
    public Map<String, Object> invokeOperationFromService(String pageId, String operateKey, Map<String, String> variables) {
        IFormView view = Host.view(pageId);
        if (view == null) {
            throw new IllegalStateException("no open page " + pageId);
        }
        OperateOption option = OperateOption.create();
        variables.forEach(option::setVariableValue);
        OperationResult result = view.invokeOperation(operateKey, option);
        Map<String, Object> answer = new HashMap<>();
        answer.put("operationResult", SerializationUtils.toJsonString(result));
        return answer;
    }
}
