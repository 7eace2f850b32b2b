package models;

import java.io.File;

/**
 * One cell of the media grid: the file's name, its type ("image", "video" or "unknown"), its size text and the file.
 */
public class MediaItem {
    public final String name;
    public final String type;
    public final String size;
    public final File file;
    public final boolean isDirectory;

    public MediaItem(String name, String type, String size, File file, boolean isDirectory) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.file = file;
        this.isDirectory = isDirectory;
    }
}
