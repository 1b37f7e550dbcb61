package com.fenmemex.dmnet;

class ListDeployableAreasResultImpl extends ListResultImpl implements
        ListDeployableAreasResult {

    /**
     * Array of integer values corresponding to the deploy flags of the
     * deployable areas.
     */
    private int[] areaFlags;

    /**
     * Array of integer values corresponding to the UIDs of the deployable
     * areas.
     */
    private int[] areaUids;

    /**
     * Array of String values corresponding to the names of the deployable
     * areas.
     */
    private String[] areaNames;

    public int[] getAreaFlags() {
        return areaFlags;
    }

    public void setAreaFlags(int[] areaFlags) {
        this.areaFlags = areaFlags;
    }

    public int[] getAreaUids() {
        return areaUids;
    }

    public void setAreaUids(int[] areaUids) {
        this.areaUids = areaUids;
    }

    public String[] getAreaNames() {
        return areaNames;
    }

    public void setAreaNames(String[] areaNames) {
        this.areaNames = areaNames;
    }
}
