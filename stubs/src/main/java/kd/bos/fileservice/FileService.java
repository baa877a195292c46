// Stand-in for the platform: a file service; paths are relative to its folder.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileService {

    private final Path root;

    public FileService(Path root) {
        this.root = root;
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(this.root.resolve(path.replaceFirst("^/+", "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
