/*
 * Mutable holder for one content entry: folder and subfolder names, titles, description, base URL,
 * thumbnail and preview paths, file names and a position. The adapters read title, folder, preview
 * path and base URL to build thumbnail file paths and, in SimpleListAdapter, a video URL.
 */
package com.aldenix.digitalatlas.neuroanatomy;

public class ContentItem {
    /**
     * May contain spaces; the adapters replace them with "%20" before using it as a directory
     * name.
     */
    String folder;
    String sectionName;
    String title;
    String subtitle;
    String description;
    String subfolder;
    /**
     * SimpleListAdapter joins this with the folder, "Videos" and the preview path to form a video
     * URL.
     */
    String baseUrl;
    String thumbnailPath;
	/**
	 * Used as the thumbnail's file name under the folder or asset root; DownloadGridAdapter also
	 * derives the video file name from its text before the first dot.
	 */
	String previewPath;
	String videoFileName;
	String fileName;
    int position;

    public String getFileName() {
        return fileName;
    }


	public String getFolder() {
        return folder;
    }


    public String getDescription() {
        return description;
    }


    public String getBaseUrl() {
        return baseUrl;
    }


    public String getSubtitle() {
        return subtitle;
    }

	public String getVideoFileName() {
        return videoFileName;
    }


    public int getPosition() {
        return position;
    }


    public String getSectionName() {
        return sectionName;
    }


    public String getSubfolder() {
        return subfolder;
    }


    public String getThumbnailPath() {
        return thumbnailPath;
    }

	public String getPreviewPath() {
		return previewPath;
	}

    public String getTitle() {
        return title;
    }



    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setFolder(String folder) {
        this.folder = folder;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

	/**
	 * This is the setter whose value getVideoFileName returns.
	 */
	public void setVideoFileName(String videoFileName) {
		this.videoFileName = videoFileName;
	}

	public void setPosition(int position) {
        this.position = position;
    }


    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }


    public void setSubfolder(String subfolder) {
        this.subfolder = subfolder;
    }


    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

	// Value is not stored.
	public void setVideoName(String videoName) {
	}
	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public void setTitle(String title) {
        this.title = title;
    }


}
