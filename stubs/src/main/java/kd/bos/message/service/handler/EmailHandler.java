// Stand-in for the platform: the mail service; each mail sent is written as a file (mail-N.eml) in the folder of the setting standin.mailDir.
package kd.bos.message.service.handler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.message.api.EmailInfo;

public final class EmailHandler {

    private EmailHandler() {
    }

    /** Host side: the folder sent mail is kept in, the setting standin.mailDir (default: standin-mail in the temp folder). */
    public static Path outbox() {
        return Paths.get(System.getProperty("standin.mailDir", Paths.get(System.getProperty("java.io.tmpdir"), "standin-mail").toString()));
    }

    /** A mail needs a receiver; it is written in the outbox as headers, a blank line and the content. */
    public static synchronized Map<String, Object> sendEmail(EmailInfo info, boolean async) {
        if (info.getReceiver() == null || info.getReceiver().isEmpty()) {
            throw new IllegalArgumentException("the mail has no receiver");
        }
        String mail = "To: " + String.join(", ", info.getReceiver()) + "\nSubject: " + info.getTitle()
                + "\nContent-Type: " + info.getContentMimeType() + "\n\n" + info.getContent();
        try {
            Path outbox = Files.createDirectories(outbox());
            Path file;
            try (Stream<Path> sent = Files.list(outbox)) {
                file = outbox.resolve("mail-" + (sent.count() + 1) + ".eml");
            }
            Files.write(file, mail.getBytes(StandardCharsets.UTF_8));
            Map<String, Object> result = new HashMap<>();
            result.put("success", true);
            result.put("file", file.toString());
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
