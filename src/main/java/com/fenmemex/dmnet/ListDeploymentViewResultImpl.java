package com.fenmemex.dmnet;

class ListDeploymentViewResultImpl extends ListResultImpl implements
        ListDeploymentViewResult {

    /**
     * Array of integer values corresponding to the UIDs of the deployment
     * objects.
     */
    private int[] objectUids;

    /**
     * Array of integer values corresponding to object classes.
     */
    private int[] objectClasses;

    /**
     * Array of integer values corresponding to the UIDs of the projects that
     * contain the deployment objects. If a project was not specified, these
     * values will be 0.
     */
    private int[] projectUids;

    /**
     * Array of integer values corresponding to the UIDs of the deployment areas
     * that contain the deployment objects. If a deployment area was not
     * specified, these values will be 0.
     */
    private int[] areaUids;

    /**
     * Array of String values corresponding to the values returned by the view.
     * The first dimension indexes into each deployment object described by the
     * index of objectUids. The second dimension indexes into each value for a
     * particular deployment object and corresponds to the second dimension of
     * the values array returned with the same index in getColumnNames.
     */
    private String[][] values;

    public int[] getObjectUids() {
        return objectUids;
    }

    public void setObjectUids(int[] objectUids) {
        this.objectUids = objectUids;
    }

    public int[] getObjectClasses() {
        return objectClasses;
    }

    public void setObjectClasses(int[] objectClasses) {
        this.objectClasses = objectClasses;
    }

    public int[] getProjectUids() {
        return projectUids;
    }

    public void setProjectUids(int[] projectUids) {
        this.projectUids = projectUids;
    }

    public int[] getAreaUids() {
        return areaUids;
    }

    public void setAreaUids(int[] areaUids) {
        this.areaUids = areaUids;
    }

    public String[][] getValues() {
        return values;
    }

    public void setValues(String[][] values) {
        this.values = values;
    }

    public boolean isCompleted() {
        // If any of the result data fields are null, there's
        // something wrong, so we're not done.
        if ((objectUids == null) || (objectClasses == null)
                || (projectUids == null) || (areaUids == null)
                || (values == null)) {
            return false;
        }

        // Finally, verify the resultCount matches the number of
        // rows in each of the data field arrays.
        return ((resultCount == objectUids.length)
                && (resultCount == objectClasses.length)
                && (resultCount == projectUids.length)
                && (resultCount == areaUids.length) && (resultCount == values.length));

    }

}
