/*
 * Plain holder for an image's download URL, file name, local path and size text.
 */
package com.obbetia.intelligentrouter.imageloader;

class ImageInfo {
    public String downloadUrl;
    public String fileName;
    public String filePath;
    public String size;
}
