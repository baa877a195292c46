/*
 * Sends care blessings: stores the blessing records (hrobs_empcareblessrecord) and hands each one
 * to the mail service as an HTML mail (title, subject, text and image) for its receiver's email.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.service.handler.EmailHandler;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareBlessSendStatusEnum;

/**
 * 发送关怀祝福
 */
public final class CareBlessSendBusiness {

    private static final Log LOG = LogFactory.getLog(CareBlessSendBusiness.class);

    private static final CareBlessSendBusiness INSTANCE = new CareBlessSendBusiness();

    private CareBlessSendBusiness() {
    }

    public static CareBlessSendBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the records, then queues each mail with the mail service, which sends it in the
     * background, and marks the record sent; a record whose mail is refused stays to send.
     */
    public void sendBlessAsync(List<DynamicObject> records) {
        DynamicObject[] recordArr = records.toArray(new DynamicObject[0]);
        SaveServiceHelper.save(recordArr);
        for (DynamicObject record : recordArr) {
            EmailInfo email = new EmailInfo();
            email.setTitle(record.getString("title"));
            String image = record.getString("blessimg");
            email.setContent("<h3>" + record.getString("contentsubject") + "</h3><p>" + record.getString("blesstext") + "</p>"
                    + (image == null ? "" : "<img src=\"" + HRImageUrlUtil.getImageFullUrl(image) + "\"/>"));
            email.setContentMimeType("text/html");
            email.setReceiver(Collections.singletonList(record.getString("receiveremail")));
            try {
                EmailHandler.sendEmail(email, true);
                record.set("sendstatus", CareBlessSendStatusEnum.SENT.status);
            } catch (RuntimeException e) {
                LOG.error("sendBlessAsync: the mail of record {} was refused", record.getPkValue(), e);
            }
        }
        SaveServiceHelper.save(recordArr);
    }
}
