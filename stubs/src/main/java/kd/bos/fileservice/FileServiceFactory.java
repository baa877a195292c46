// Stand-in for the platform: the file services; the image file service reads the folder of the setting standin.imageDir.
package kd.bos.fileservice;

import java.nio.file.Paths;

public final class FileServiceFactory {

    private FileServiceFactory() {
    }

    public static FileService getImageFileService() {
        return new FileService(Paths.get(System.getProperty("standin.imageDir", Paths.get(System.getProperty("java.io.tmpdir"), "standin-images").toString())));
    }
}
