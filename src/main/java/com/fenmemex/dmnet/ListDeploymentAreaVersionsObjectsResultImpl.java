package com.fenmemex.dmnet;

class ListDeploymentAreaVersionsObjectsResultImpl implements
        ListDeploymentAreaVersionsObjectsResult {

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
     * Array of integer values corresponding to the flags for the objects.
     */
    private int[] objectFlags;

    /**
     * Array of integer values corresponding to the UIDs of the objects.
     */
    private int[] objectUids;

    /**
     * Array of String values corresponding to the spec paths of the objects.
     */
    private String[] objectSpecs;

    /**
     * Array of String values corresponding to the details of the objects.
     */
    private String[] objectDetails;

    /**
     * Array of integer values corresponding to the classes of the objects.
     */
    private int[] objectClasses;

    /**
     * Array of String values corresponding to the "to" path for the object
     * associations.
     */
    private String[] toPaths;

    /**
     * Array of String values corresponding to the associations.
     */
    private String[] areaVersionSpecs;

    public boolean isCompleted() {
        // If resultCount is 0, we're done.
        if (resultCount == 0) {
            return true;
        }

        // If any of the result data fields are null, there's
        // something wrong, so we're not done.
        if (objectFlags == null || objectUids == null || objectClasses == null
                || objectSpecs == null || objectDetails == null
                || areaVersionSpecs == null) {
            return false;
        }

        // Finally, verify the resultCount matches the number of
        // rows in each of the data field arrays.
        return (resultCount == objectFlags.length
                && resultCount == objectUids.length
                && resultCount == objectClasses.length && resultCount == objectSpecs.length
                && resultCount == objectDetails.length && resultCount == areaVersionSpecs.length);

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

    public int[] getObjectFlags() {
        return objectFlags;
    }

    public void setObjectFlags(int[] objectFlags) {
        this.objectFlags = objectFlags;
    }

    public int[] getObjectUids() {
        return objectUids;
    }

    public void setObjectUids(int[] objectUids) {
        this.objectUids = objectUids;
    }

    public String[] getObjectSpecs() {
        return objectSpecs;
    }

    public void setObjectSpecs(String[] objectSpecs) {
        this.objectSpecs = objectSpecs;
    }

    public String[] getObjectDetails() {
        return objectDetails;
    }

    public void setObjectDetails(String[] objectDetails) {
        this.objectDetails = objectDetails;
    }

    public String[] getAreaVersionSpecs() {
        return areaVersionSpecs;
    }

    public void setAreaVersionSpecs(String[] areaVersionSpecs) {
        this.areaVersionSpecs = areaVersionSpecs;
    }

    public int[] getObjectClasses() {
        return objectClasses;
    }

    public void setObjectClasses(int[] objectClasses) {
        this.objectClasses = objectClasses;
    }

    public String[] getToPaths() {
        return toPaths;
    }

    public void setToPaths(String[] toPaths) {
        this.toPaths = toPaths;
    }
}
