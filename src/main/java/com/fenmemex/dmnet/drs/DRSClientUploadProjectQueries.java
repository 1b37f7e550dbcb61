/*
 * Sends upload-project queries of request type QUERY_UPLOAD_PROJECT_PARAMS, and the
 * UploadProjectQueryContext given at construction picks the inputs and outputs that are bound.
 * Callers fill the fields that context reads through setters and then call execute, which builds a
 * fresh holder, lets the context bind values read back through the getters, and returns the RPC's
 * extractor. QueryAttrsUploadProject sends attribute ids, product, id and extension and expects an
 * Integer SPEC_UID plus String DESCR and UPLOAD_ENV_SPEC. The other two contexts each expect one
 * String UPLOAD_PROJ_SPEC.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;

public class DRSClientUploadProjectQueries implements DRSClient {
    //**********************************************
    //***** Instance Fields ************************
    LCNetClnt lcnetClnt;

    public static final int dataRequestId=DRSIndex.QUERY_UPLOAD_PROJECT_PARAMS;

    private UploadProjectQueryContext queryContext;
    /**
     * Unlike the string fields, which default to empty and ignore null in their setters,
     * queryAttrs has no default and no null guard, so QueryAttrsUploadProject binds null if it was
     * never set.
     */
    private Integer[] queryAttrs;
    private String productName="";
    private String filterSpec="";
    private String id="";
    private String extension="";
    /**
     * Read only by QueryUploadProjectSpec, which sends it as 1 for true and 0 for false.
     */
    private boolean getAllRuleSets;


    //********************************************************
    //***** Constructor and Methods **************************
    public DRSClientUploadProjectQueries(LCNetClnt lcnetClnt,UploadProjectQueryContext queryContext ){
        this.lcnetClnt=lcnetClnt;
        this.queryContext=queryContext;
    }

    public String getFilterSpec() {
        return filterSpec;
    }

    public Integer[] getQueryAttrs() {
        return queryAttrs;
    }

    public String getProductName() {
        return productName;
    }

    public String getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }





    public boolean isGetAllRuleSets() {
        return getAllRuleSets;
    }

    public void setQueryAttrs(Integer[] queryAttrs){
        this.queryAttrs=queryAttrs;
    }

    public void setFilterSpec(String filterSpec) {
        if (filterSpec!=null) this.filterSpec = filterSpec;
    }

    public void setProductName(String productName) {
        if (productName!=null)this.productName = productName;
    }

    public void setId(String id) {
        if (id!=null)this.id = id;
    }

    public void setExtension(String extension) {
        if (extension!=null) this.extension = extension;
    }


    public void setGetAllRuleSets(boolean getAllRuleSets) {
        this.getAllRuleSets = getAllRuleSets;
    }

    /**
     * Each call starts a new holder, so the same client can be executed again after its fields
     * change.
     */
    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolderBindWrapper bw=DRSDataHolder.createBindWrapper(dataRequestId);
        queryContext.buildQuery(bw, this);
        return lcnetClnt.rpcDataRequestService(bw.getDataHolder());
    }
    /**
     * Every constant binds its own name() as QUERY_ID, so renaming a constant changes the query id
     * that is sent.
     */
    public enum UploadProjectQueryContext {
        QueryAttrsUploadProject() {
            public void buildQuery(DRSDataHolderBindWrapper bw,DRSClientUploadProjectQueries drsClient){
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.ATTR_NAMES_IDS, drsClient.getQueryAttrs() );
                bw.bindInputValue(DRSParams.PRODUCT_NAME, drsClient.getProductName());
                bw.bindInputValue(DRSParams.ID, drsClient.getId());
                bw.bindInputValue(DRSParams.EXTENSION, drsClient.getExtension());
                bw.bindInputValue(DRSParams.QUERY_ID, name() );
                bw.bindOutput(DRSParams.SPEC_UID, Integer.class);
                // One call declares two output names that share the String type, alongside the
                // separately declared Integer SPEC_UID.
                bw.bindOutput(new String[]{DRSParams.DESCR, DRSParams.UPLOAD_ENV_SPEC},String.class);
            }
        },
        QueryUploadProjectSpec () {
            public void buildQuery(DRSDataHolderBindWrapper bw,DRSClientUploadProjectQueries drsClient){
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.GETALLRULESETS, drsClient.isGetAllRuleSets() ? 1 : 0 );
                // The same id field is bound here under PROJ_ID, whereas QueryAttrsUploadProject
                // binds it under ID.
                bw.bindInputValue(DRSParams.PROJ_ID, drsClient.getId());
                bw.bindInputValue(DRSParams.FILTER_SPEC, drsClient.getFilterSpec());
                bw.bindInputValue(DRSParams.EXTENSION, drsClient.getExtension());
                bw.bindInputValue(DRSParams.QUERY_ID, name() );

            bw.bindOutput(DRSParams.UPLOAD_PROJ_SPEC,String.class);
            }
        },
        /**
         * Reads only productName and extension, so id, filterSpec, queryAttrs and getAllRuleSets
         * have no effect on this query.
         */
        QueryUploadProjectSpecWithProduct () {
            public void buildQuery(DRSDataHolderBindWrapper bw,DRSClientUploadProjectQueries drsClient){
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION,DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.PRODUCT_NAME, drsClient.getProductName());
                bw.bindInputValue(DRSParams.EXTENSION, drsClient.getExtension());
                bw.bindInputValue(DRSParams.QUERY_ID, name() );
            bw.bindOutput(DRSParams.UPLOAD_PROJ_SPEC,String.class);
            }
        }
        ;

        public abstract void buildQuery(DRSDataHolderBindWrapper bw,DRSClientUploadProjectQueries drsClient);
    };

}
