/*
 * Describes one download: source URI, target folder, file name and an optional processor for the
 * downloaded bytes. Both constructors are private, so requests are made only through the nested
 * Builder. Its chained setters collect the values and build() copies them in. Nothing is
 * validated, so any field the caller never set arrives as null.
 */
package com.alibaba.android.luffy.download;


import java.io.File;

public class DownloadRequest {

    private DownloadRequest() {
    }

    /**
     * Called only from Builder.build(). Once built, the request has no setters, so its fields
     * cannot change.
     */
    private DownloadRequest(String uri, File folder, String fileName, IProcessor processor) {
        this.mUri = uri;
        this.mFolder = folder;
        this.mName = fileName;
        this.mProcessor = processor;
    }

    private String mUri;

    private File mFolder;

    private String mName;

    /**
     * Null unless Builder.setProcessor was called.
     */
    private IProcessor mProcessor;

    public String getUri() {
        return mUri;
    }

    public File getFolder() {
        return mFolder;
    }

    public String getName() {
        return mName;
    }

    public IProcessor getProcessor() {
        return mProcessor;
    }

    public static class Builder {
        private String mUri;

        private File mFolder;

        private String mName;

        private IProcessor mProcessor;

        public Builder setUri(String uri) {
            this.mUri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            this.mFolder = folder;
            return this;
        }

        public Builder setName(String fileName) {
            this.mName = fileName;
            return this;
        }

        public Builder setProcessor(IProcessor processor) {
            this.mProcessor = processor;
            return this;
        }

        /**
         * Copies the builder's current values. Changing the builder afterwards does not affect
         * requests already built, so one builder can produce several independent requests.
         */
        public DownloadRequest build() {
            return new DownloadRequest(mUri, mFolder, mName, mProcessor);
        }
    }
}
