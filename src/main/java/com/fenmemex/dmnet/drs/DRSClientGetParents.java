/*
 * Runs a parent-object query whose request layout is chosen by a GetParentQueryContext constant
 * fixed at construction. The caller fills the shared Values object from getValues() with the
 * numeric and string inputs that context reads, then calls execute. execute creates a bind wrapper
 * for the request id, lets the context bind its inputs and outputs, and sends the resulting data
 * holder through LCNetClnt. Every context binds its own constant name as the query id, so one
 * request id serves them all. If a numeric key the context reads was never set, intValue throws
 * NullPointerException.
 */
package com.fenmemex.dmnet.drs;

import com.fenmemex.dmnet.LCNetClnt;

import java.io.IOException;
import java.util.HashMap;

public class DRSClientGetParents implements DRSClient {
    LCNetClnt lcnetClnt;
    public static final int dataRequestId = DRSIndex.QUERY_PARENT_OBJECT;
    private GetParentQueryContext queryContext;
    /**
     * Created once per client and handed out by getValues, so the values set before execute are
     * the ones the context reads.
     */
    private Values values = new Values();

    public DRSClientGetParents(LCNetClnt lcnetClnt, GetParentQueryContext queryContext) {
        this.lcnetClnt = lcnetClnt;
        this.queryContext = queryContext;
    }

    public Values getValues() {
        return values;
    }

    /**
     * Holds inputs in two maps split by type: setValue with a Number goes to one and setValue with
     * a String to the other. Each getter reads only its own map, so a key stored as a string is
     * not found by getNbrValue. Setting a key again replaces its earlier value, and a missing key
     * yields null.
     */
    public static class Values {
        private HashMap<String, Number> nbrValues = new HashMap<String, Number>();
        private HashMap<String, String> strValues = new HashMap<String, String>();

        public <T extends Number> void setValue(String key, T value) {
            nbrValues.put(key, value);
        }

        public void setValue(String key, String value) {
            strValues.put(key, value);
        }

        public Number getNbrValue(String key) {
            return nbrValues.get(key);
        }

        public String getStrValue(String key) {
            return strValues.get(key);
        }
    }

    public DRSOutputDataExtractor execute() throws IOException {
        DRSDataHolderBindWrapper bw = DRSDataHolder.createBindWrapper(dataRequestId);
        // The context does all the binding; execute adds nothing itself, so the wrapper's contents
        // depend entirely on which constant was passed in.
        queryContext.buildQuery(bw, this);
        return lcnetClnt.rpcDataRequestService(bw.getDataHolder());
    }

    // query context has two purposes:
    //  1. provide the context directly in the drs query_id in-param (the member name)
    //  2. provide the DRS protocol variant: varies by in/output parameters <nbr,str>
    public enum GetParentQueryContext {
        /**
         * Needs numeric UID and WSET_UID in Values. Returns directory uids as integers and full
         * paths as strings. It has the same layout as QueryDirParentDir and differs only in the
         * query id sent.
         */
        QueryItemParentDir() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.UID, values.getNbrValue(DRSParams.UID).intValue());
                bw.bindInputValue(DRSParams.WSET_UID, values.getNbrValue(DRSParams.WSET_UID).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(DRSParams.DIR_UIDS, Integer.class);
                bw.bindOutput(DRSParams.FULL_PATHS, String.class);
            }
        },
        /**
         * Needs only a numeric CHDOC_UID and binds a single string output, LC_ID.
         */
        GetChDocParentLC() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.CHDOC_UID, values.getNbrValue(DRSParams.CHDOC_UID).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(DRSParams.LC_ID, String.class);
            }
        },
        /**
         * The only context whose inputs after the version are all strings. PRODUCT_NAME, TYPE_NAME
         * and SCOPE are read with getStrValue, so a missing key yields null here instead of
         * failing on unboxing.
         */
        GetParentLC() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                // product-name
                bw.bindInputValue(DRSParams.PRODUCT_NAME, values.getStrValue(DRSParams.PRODUCT_NAME));
                // type-name
                bw.bindInputValue(DRSParams.TYPE_NAME, values.getStrValue(DRSParams.TYPE_NAME));
                // scope
                bw.bindInputValue(DRSParams.SCOPE, values.getStrValue(DRSParams.SCOPE));
                // query-id
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                // lc-id
                bw.bindOutput(DRSParams.LC_ID, String.class);
            }
        },
        /**
         * Reads a numeric SPEC_UID and binds one string output for the upload projects.
         */
        QueryUploadProjectFromRule {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.SPEC_UID, values.getNbrValue(DRSParams.SPEC_UID).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(DRSParams.UPLOAD_PROJECTS_FROM_RULE, String.class);
            }
        },
        /**
         * Binds PARENT_UIDS and RELTYPES_INT together as integer outputs through the array form of
         * bindOutput, plus RELTYPES_STR as a string output.
         */
        QueryBaselineParentWorkset() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.BASELINE_UID, values.getNbrValue(DRSParams.BASELINE_UID).intValue());
                // A numeric value must be set under QUERY_FILTER_MASK. QueryRelTypesFilterMask
                // values can be OR-ed into it; for example, BREAKDOWN | USAGE gives 3.
                bw.bindInputValue(DRSParams.QUERY_FILTER_MASK, values.getNbrValue(DRSParams.QUERY_FILTER_MASK).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(new String[]{DRSParams.PARENT_UIDS, DRSParams.RELTYPES_INT}, Integer.class);
                bw.bindOutput(DRSParams.RELTYPES_STR, String.class);
            }
        },
        /**
         * Same inputs and outputs as QueryBaselineParentWorkset; only the query id sent differs.
         */
        QueryBaselineParentBaseline() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.BASELINE_UID, values.getNbrValue(DRSParams.BASELINE_UID).intValue());
                bw.bindInputValue(DRSParams.QUERY_FILTER_MASK, values.getNbrValue(DRSParams.QUERY_FILTER_MASK).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(new String[]{DRSParams.PARENT_UIDS, DRSParams.RELTYPES_INT}, Integer.class);
                bw.bindOutput(DRSParams.RELTYPES_STR, String.class);
            }
        },
        QueryDirParentDir() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.UID, values.getNbrValue(DRSParams.UID).intValue());
                bw.bindInputValue(DRSParams.WSET_UID, values.getNbrValue(DRSParams.WSET_UID).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(DRSParams.DIR_UIDS, Integer.class);
                bw.bindOutput(DRSParams.FULL_PATHS, String.class);
            }
        },
        /**
         * Reads numeric ITEM_UID and QUERY_FILTER_MASK. The integer outputs are part uids and
         * relation types, and the string output is part specs.
         */
        QueryItemParentPart() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.ITEM_UID, values.getNbrValue(DRSParams.ITEM_UID).intValue());
                bw.bindInputValue(DRSParams.QUERY_FILTER_MASK, values.getNbrValue(DRSParams.QUERY_FILTER_MASK).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(new String[]{DRSParams.PART_UIDS, DRSParams.RELTYPES_INT} , Integer.class);
                bw.bindOutput(DRSParams.PART_SPECS, String.class);
            }
        },
        /**
         * Mixes both kinds of input: PART_UID and QUERY_FILTER_MASK must be numbers in Values,
         * while STATUS is a string. It binds two outputs of each type.
         */
        QueryPartParentPart() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                // part-uid
                bw.bindInputValue(DRSParams.PART_UID, values.getNbrValue(DRSParams.PART_UID).intValue());
                // relation type filter mask
                bw.bindInputValue(DRSParams.QUERY_FILTER_MASK, values.getNbrValue(DRSParams.QUERY_FILTER_MASK).intValue());
                // String: item status
                bw.bindInputValue(DRSParams.STATUS, values.getStrValue(DRSParams.STATUS));
                // query id
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                // integer outputs: part uids, relation type uids
                bw.bindOutput(new String[]{DRSParams.PART_UIDS, DRSParams.RELTYPE_UIDS}, Integer.class);
                // string outputs: part specs, relation types
                bw.bindOutput(new String[]{DRSParams.PART_SPECS, DRSParams.RELTYPES_STR}, String.class);
            }
        },
        /**
         * Reads a numeric REQUEST_UID and binds a single integer output, PARENT_UID.
         */
        QueryParentPathesForParts() {
            public void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient) {
                Values values = drsClient.getValues();
                bw.bindInputValue(DRSParams.DATA_REQUEST_CLIENT_VERSION, DRSParams.DATA_REQUEST_CLIENT_VERSION_ONE);
                bw.bindInputValue(DRSParams.REQUEST_UID, values.getNbrValue(DRSParams.REQUEST_UID).intValue());
                bw.bindInputValue(DRSParams.QUERY_ID, name());
                bw.bindOutput(DRSParams.PARENT_UID, Integer.class);
            }
        };
        /**
         * Each constant overrides this to bind the version, its inputs, the query id and its
         * outputs on the wrapper. The drsClient argument supplies the Values to read.
         */
        public abstract void buildQuery(DRSDataHolderBindWrapper bw, DRSClientGetParents drsClient);

        /**
         * Apart from NULL_EMPTY (0), each value is a single distinct bit, so masks combine with
         * bitwise OR and are tested with AND. For example, USAGE | INFO | DERIVED = 2 + 64 + 1024
         * = 1090.
         */
        public enum QueryRelTypesFilterMask {
            NULL_EMPTY(0),
            BREAKDOWN(1),
            USAGE(2),
            INFO(0x40),
            DERIVED(0x400),
            BREAKDOWN_CLOSED(0x1000),
            USAGE_CLOSED(0x2000);
            private int value;
            QueryRelTypesFilterMask(int value) {
                this.value = value;
            }
            /**
             * Returns the raw bit value, to be OR-ed into an integer mask.
             */
            public int value() {
                return this.value;
            }
        }

    }
}
