/*
 * Sends an email built from the form's current data when the "send" operation starts. The title,
 * MIME type and comma-separated receivers come from fields on the data entity. The body comes from
 * a template field, with placeholders filled from other fields and from an uploaded picture
 * embedded as base64. A send failure is only logged, so the operation itself goes ahead either
 * way.
 */
package kd.hrmp.hrobs.formplugin.demo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.service.handler.EmailHandler;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class DemoEmailPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(DemoEmailPlugin.class);

    /**
     * HTML layout for a fixed-size card: a background image embedded as a base64 data URL, and a
     * translucent box holding the ${title} and ${content} placeholders.
     */
    static String CONTENT = "<!DOCTYPE html>\n" +
            "<html lang=\"zh-CN\">\n" +
            "<head>\n" +
            "    <meta charset=\"UTF-8\">\n" +
            "</head>\n" +
            "<body >\n" +
            "    <style>\n" +
            "        #content-body{width: 340px;height: 600px;border: 1px solid #000000;margin: 50px auto 0px; background-size: cover;background-position: center; background: url(data:image/tif;base64,${background-image-base64}) no-repeat;}\n" +
            "        #content-box{width: 308px;height: 234px;margin: 346px 16px 16px;background-color: rgba(255,255,255,0.3);display: grid;place-items: center;}\n" +
            "        #title-span{width: 246px;height: 24px; font-size: 16px;color:#212121;display: grid;place-items: center;}\n" +
            "        #content-div{width: 284px;height: auto;margin: auto auto 0px;display: grid;place-items: center;}\n" +
            "        #content-span{width: 246px;height: auto; font-size: 14px;color:#212121;display: grid;place-items: center;}\n" +
            "    </style>\n" +
            "<div id=\"content-body\">\n" +
            "    <div id=\"content-box\">\n" +
            "        <div style=\"width: 246px;height: 24px;margin-top: 12px\">\n" +
            "            <b><span id=\"title-span\">${title}</span></b>\n" +
            "        </div>\n" +
            "        <div id=\"content-div\">\n" +
            "            <span id=\"content-span\" >${content}</span>\n" +
            "        </div>\n" +
            "    </div>\n" +
            "</div>\n" +
            "</body>\n" +
            "</html>";


    /**
     * Checks the operation key on every operation and acts only on "send". It builds the email
     * synchronously inside this event, before the operation runs.
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {

        final AbstractOperate op = (AbstractOperate) args.getSource();
        final String operateKey = op.getOperateKey();
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        if(operateKey.equals("send")) {
            final EmailInfo emailInfo = new EmailInfo();
            // The subject line uses the "title" field, while the ${title} placeholder in the body
            // is filled from "subject" in genContent.
            emailInfo.setTitle(dataEntity.getString("title"));

            emailInfo.setContent(this.genContent());

            // html/plain
            emailInfo.setContentMimeType(dataEntity.getString("contentmimetype"));

            // 收件人以逗号分隔
            final String receiverStr = dataEntity.getString("receiver");
            final String[] receiverArr = receiverStr.split(",");
            final List<String> receiver = Arrays.stream(receiverArr).filter(emailAddress -> (emailAddress != null && !emailAddress.isEmpty())).collect(Collectors.toList());
            emailInfo.setReceiver(receiver);

            // Any exception from sending, including one thrown by genContent, is not caught here
            // because genContent runs above. Send errors are logged at info level and swallowed,
            // so the user gets no error and the operation is not cancelled.
            try {
                final Map<String, Object> sendRes = EmailHandler.sendEmail(emailInfo, false);
                DemoEmailPlugin.LOGGER.info("sendRes:{}", sendRes);
            } catch (final Exception ex) {
                DemoEmailPlugin.LOGGER.info("sendEmail err:", ex);
            }
        }
    }

    /**
     * 生成 HTML content
     */
    private String genContent() {
        // Reads the picture field value as a path in the image file service and copies the whole
        // file into memory. The template comes from the "content_tag" field, not from CONTENT.
        final DynamicObject dataEntity = this.getModel().getDataEntity(true);
        final String picturefield = dataEntity.getString("picturefield");
        final FileService imageFileService = FileServiceFactory.getImageFileService();
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // The stream is read one byte at a time into the buffer and closed by
            // try-with-resources. An IOException is rethrown unchecked, which aborts building the
            // email.
            try (final InputStream inputStream = imageFileService.getInputStream(picturefield)) {
                int byteVal;
                while ((byteVal = inputStream.read()) != -1) {
                    stream.write(byteVal);
                }
            }
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
        // The whole image is encoded as one base64 string with no line breaks, ready to go inside
        // a data URL.
        final String imgBase64 = Base64.getEncoder().encodeToString(stream.toByteArray());


        final String subject = dataEntity.getString("subject");
        final String text = dataEntity.getString("text");
        String content = dataEntity.getString("content_tag");
        // Each replace swaps every occurrence of the literal placeholder. A null text becomes an
        // empty string, so ${content} is always removed.
        content = content.replace("${background-image-base64}", imgBase64);
        content = content.replace("${title}", subject);
        content = content.replace("${content}", text != null ? text : "");

        return content;
    }
}
