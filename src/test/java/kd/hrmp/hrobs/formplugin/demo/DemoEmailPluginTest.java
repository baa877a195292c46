/*
 * Sends one mail from the demo email form and compares the written file with the expected text.
 */
package kd.hrmp.hrobs.formplugin.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.bill.OperationStatus;
import kd.bos.standin.FormView;
import kd.bos.standin.Host;

class DemoEmailPluginTest {

    @AfterEach
    void tearDown() {
        System.clearProperty("standin.mailDir");
        System.clearProperty("standin.imageDir");
    }

    @Test
    void sendMailsTheFormsTemplateFilledWithItsFieldsAndPicture(@TempDir Path outbox, @TempDir Path images) throws IOException {
        // Mails are written to, and images read from, temporary folders named by these properties,
        // which tearDown clears again.
        System.setProperty("standin.mailDir", outbox.toString());
        System.setProperty("standin.imageDir", images.toString());
        Files.createDirectories(images.resolve("pic"));
        // The picture's bytes 1, 2, 3 are AQID in Base64, the value put in for
        // ${background-image-base64}.
        Files.write(images.resolve("pic/bg.png"), new byte[] {1, 2, 3});
        Host.reset();
        FormView form = Host.openForm("hrobs_demoemail", OperationStatus.ADDNEW, new DemoEmailPlugin());
        form.getModel().setValue("title", "Greetings");
        form.getModel().setValue("subject", "Happy birthday");
        form.getModel().setValue("content_tag", "<div style=\"background:${background-image-base64}\">${title}|${content}</div>");
        form.getModel().setValue("contentmimetype", "text/html");
        // The empty receiver between the two commas is dropped, and the rest are joined with a
        // comma and a space.
        form.getModel().setValue("receiver", "a@example.com,,b@example.com");
        form.getModel().setValue("picturefield", "/pic/bg.png");
        form.invokeOperation("send");
        // The Subject line takes the title field. ${title} in the body takes the subject field,
        // and ${content} becomes empty.
        assertEquals("To: a@example.com, b@example.com\nSubject: Greetings\nContent-Type: text/html\n\n"
                + "<div style=\"background:AQID\">Happy birthday|</div>", Files.readString(outbox.resolve("mail-1.eml"), StandardCharsets.UTF_8));
    }
}
