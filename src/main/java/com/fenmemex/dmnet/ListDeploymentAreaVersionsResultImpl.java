package com.fenmemex.dmnet;

class ListDeploymentAreaVersionsResultImpl implements
        ListDeploymentAreaVersionsResult {

    /**
     * The resultCode is an int that contains the result code of the list. 0
     * means everything went okay. any other values indicate a problem where an
     * exception is to be thrown.
     */
    private int resultCode;

    /**
     * The count of associations listed for a particular round trip. If 0, there
     * are no more items returned, nor will there be on subsequent calls.
     */
    private long resultCount;

    /**
     * A mask indicating which data columns are included in the output. This
     * only applies if a project was specified.
     */
    private int outputFlags;

    /**
     * Array of integer values corresponding to the flags for the deployment
     * areas.
     */
    private int[] areaVersionFlags;

    /**
     * Array of String values corresponding to the spec paths of the deployment
     * areas.
     */
    private String[] areaVersionSpecs;

    /**
     * Array of integer values corresponding to the UIDs of the projects that
     * contain the deployment areas. This only applies if a project was
     * specified.
     */
    private int[] projectUids;

    /**
     * Array of String values corresponding to the spec paths of the projects
     * that contain the deployment areas. This only applies if a project was
     * specified.
     */
    private String[] projectSpecs;

    public boolean isCompleted() {
        // If resultCount is 0, we're done.
        if (resultCount == 0) {
            return true;
        }

        // If any of the result data fields are null, there's
        // something wrong, so we're not done.
        if (areaVersionFlags == null || areaVersionSpecs == null) {
            return false;
        }

        // Finally, verify the resultCount matches the number of
        // rows in each of the data field arrays.
        return (resultCount == areaVersionFlags.length && resultCount == areaVersionSpecs.length);

    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public long getResultCount() {
        return resultCount;
    }

    public void setResultCount(long resultCount) {
        this.resultCount = resultCount;
    }

    public int getOutputFlags() {
        return outputFlags;
    }

    public void setOutputFlags(int outputFlags) {
        this.outputFlags = outputFlags;
    }

    public int[] getAreaVersionFlags() {
        return areaVersionFlags;
    }

    public void setAreaVersionFlags(int[] areaVersionFlags) {
        this.areaVersionFlags = areaVersionFlags;
    }

    public String[] getAreaVersionSpecs() {
        return areaVersionSpecs;
    }

    public void setAreaVersionSpecs(String[] areaVersionSpecs) {
        this.areaVersionSpecs = areaVersionSpecs;
    }

    public int[] getProjectUids() {
        return projectUids;
    }

    public void setProjectUids(int[] projectUids) {
        this.projectUids = projectUids;
    }

    public String[] getProjectSpecs() {
        return projectSpecs;
    }

    public void setProjectSpecs(String[] projectSpecs) {
        this.projectSpecs = projectSpecs;
    }
}
