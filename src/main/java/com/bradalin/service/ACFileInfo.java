package com.bradalin.service;

/**
 * A file in the cloud file store, named by bucket and name; data holds the bytes to upload.
 * A public file's download URL does not need the owner's sign-in.
 */
public class ACFileInfo {
    private final boolean isPublic;
    private final String bucket;
    private final String name;
    private byte[] data;

    public ACFileInfo(boolean isPublic, String bucket, String name) {
        this.isPublic = isPublic;
        this.bucket = bucket;
        this.name = name;
    }

    public boolean isPublic() { return isPublic; }

    public String getBucket() { return bucket; }

    public String getName() { return name; }

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }
}
