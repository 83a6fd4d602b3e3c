package onetap.easy;

/**
 * File formats, each with its file name extension.
 */
public enum FileFormat {

    JSON(".json"), ZIP(".zip");

    public final String extension;

    FileFormat(String extension) {
        this.extension = extension;
    }

    /**
     * @return the extension used for the temporary file.
     */
    public String getTempName() {
        // For example, JSON gives ".temp.json", which keeps the real extension last.
        return ".temp" + extension;
    }

    @Override
    public String toString() {
        return extension;
    }
}
