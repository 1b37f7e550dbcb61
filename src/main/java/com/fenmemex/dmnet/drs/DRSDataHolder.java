package com.fenmemex.dmnet.drs;

//**************************************************************************************************
//***** DRS DATA HOLDER ****************************************************************************
//**************************************************************************************************
public class DRSDataHolder {
    //***** Basic Fields **************************************
    // Basic Fields
    private int drsRpcClientVersion; // info about the DRS RPC version
    /**
     * This tells the service which data request to run; createBindWrapper is given it when the
     * holder is made.
     */
    private int dataRequestId;
    /**
     * No setter checks that a count agrees with the length of its array, so whoever fills the
     * holder must keep counts and arrays in step.
     */
    private int numberOfIntegerInputs; // Indicates number of integer based input parameters
    private int numberOfStringInputs; // Indicates number of string based input parameters
    private int expectedNumberOfIntegerOutputs; // Indicates number of expected integer based output parameters
    private int expectedNumberOfStringOutputs; // Indicates number of expected string based output parameters

    // Arrays to hold the names of input and output parameters
    private String[] InputParameterNames;
    /**
     * The field above starts with a capital I, unlike every other field here; its setter relies on
     * that to assign without this.
     */
    private String[] outputParameterNames;

    // Arrays to hold values of all input parameters
    private int[] numberOfValuesInEachInputParameter; // Used to track number of values in each input parameter
    /**
     * Integer and string values are kept in separate arrays, while the per-parameter value counts
     * are kept in one array for all inputs.
     */
    private int[] valuesOfAllIntegerInputParameters; // Used to track the values of all input parameters (integer based)
    private String[] valuesOfAllStringInputParameters; // Used to track the values of all input parameters (String based)

    // Output values
    private int overAllResult; // Holds overall result
    /**
     * The actual output counts are stored apart from the expected ones, so a result can hold a
     * different number of outputs than was asked for.
     */
    private int actualNumberOfIntegerOutputs; // Indicates number of actual integer based output parameters
    private int actualNumberOfStringOutputs; // Indicates number of actual string based output parameters
    private String[] actualOutputParameterNames;
    private int[] numberOfValuesInEachOutputParameter; // Used to track number of values in each output parameter
    private int[] valuesOfAllIntegerOutputParameters; // Used to track the values of all output parameters (integer based)
    private String[] valuesOfAllStringOutputParameters; // Used to track the values of all output parameters (String based)

    /**
     * With this constructor every count is 0 and every array is null until the setters are called.
     */
    public DRSDataHolder() {
    }

    /**
     * Only the request id is set here; the other counts stay 0 and the arrays stay null until the
     * holder is filled.
     */
    public DRSDataHolder(int dataRequestId) {
        this.dataRequestId = dataRequestId;
    }

    public int getDataRequestId() {
        return dataRequestId;
    }

    public void setDataRequestId(int dataRequestId) {
        this.dataRequestId = dataRequestId;
    }

    public int getNumberOfIntegerInputs() {
        return numberOfIntegerInputs;
    }

    public void setNumberOfIntegerInputs(int numberOfIntegerInputs) {
        this.numberOfIntegerInputs = numberOfIntegerInputs;
    }

    public int getNumberOfStringInputs() {
        return numberOfStringInputs;
    }

    public void setNumberOfStringInputs(int numberOfStringInputs) {
        this.numberOfStringInputs = numberOfStringInputs;
    }

    public int getExpectedNumberOfIntegerOutputs() {
        return expectedNumberOfIntegerOutputs;
    }

    public void setExpectedNumberOfIntegerOutputs(int expectedNumberOfIntegerOutputs) {
        this.expectedNumberOfIntegerOutputs = expectedNumberOfIntegerOutputs;
    }

    public int getExpectedNumberOfStringOutputs() {
        return expectedNumberOfStringOutputs;
    }

    public void setExpectedNumberOfStringOutputs(int expectedNumberOfStringOutputs) {
        this.expectedNumberOfStringOutputs = expectedNumberOfStringOutputs;
    }

    /**
     * The array getters and setters share the array itself rather than a copy, so changing a
     * returned array changes the holder.
     */
    public String[] getInputParameterNames() {
        return InputParameterNames;
    }

    public void setInputParameterNames(String[] inputParameterNames) {
        InputParameterNames = inputParameterNames;
    }

    public String[] getOutputParameterNames() {
        return outputParameterNames;
    }

    public void setOutputParameterNames(String[] outputParameterNames) {
        this.outputParameterNames = outputParameterNames;
    }

    public int[] getNumberOfValuesInEachInputParameter() {
        return numberOfValuesInEachInputParameter;
    }

    public void setNumberOfValuesInEachInputParameter(int[] numberOfValuesInEachInputParameter) {
        this.numberOfValuesInEachInputParameter = numberOfValuesInEachInputParameter;
    }

    public int[] getValuesOfAllIntegerInputParameters() {
        return valuesOfAllIntegerInputParameters;
    }

    public void setValuesOfAllIntegerInputParameters(int[] valuesOfAllIntegerInputParameters) {
        this.valuesOfAllIntegerInputParameters = valuesOfAllIntegerInputParameters;
    }

    public String[] getValuesOfAllStringInputParameters() {
        return valuesOfAllStringInputParameters;
    }

    public void setValuesOfAllStringInputParameters(String[] valuesOfAllStringInputParameters) {
        this.valuesOfAllStringInputParameters = valuesOfAllStringInputParameters;
    }

    public int getOverAllResult() {
        return overAllResult;
    }

    public void setOverAllResult(int overAllResult) {
        this.overAllResult = overAllResult;
    }

    public int getActualNumberOfIntegerOutputs() {
        return actualNumberOfIntegerOutputs;
    }

    public void setActualNumberOfIntegerOutputs(int actualNumberOfIntegerOutputs) {
        this.actualNumberOfIntegerOutputs = actualNumberOfIntegerOutputs;
    }

    public int getActualNumberOfStringOutputs() {
        return actualNumberOfStringOutputs;
    }

    public void setActualNumberOfStringOutputs(int actualNumberOfStringOutputs) {
        this.actualNumberOfStringOutputs = actualNumberOfStringOutputs;
    }

    public String[] getActualOutputParameterNames() {
        return actualOutputParameterNames;
    }

    public void setActualOutputParameterNames(String[] actualOutputParameterNames) {
        this.actualOutputParameterNames = actualOutputParameterNames;
    }

    public int[] getNumberOfValuesInEachOutputParameter() {
        return numberOfValuesInEachOutputParameter;
    }

    public void setNumberOfValuesInEachOutputParameter(int[] numberOfValuesInEachOutputParameter) {
        this.numberOfValuesInEachOutputParameter = numberOfValuesInEachOutputParameter;
    }

    public int[] getValuesOfAllIntegerOutputParameters() {
        return valuesOfAllIntegerOutputParameters;
    }

    public void setValuesOfAllIntegerOutputParameters(int[] valuesOfAllIntegerOutputParameters) {
        this.valuesOfAllIntegerOutputParameters = valuesOfAllIntegerOutputParameters;
    }

    public String[] getValuesOfAllStringOutputParameters() {
        return valuesOfAllStringOutputParameters;
    }

    public void setValuesOfAllStringOutputParameters(String[] valuesOfAllStringOutputParameters) {
        this.valuesOfAllStringOutputParameters = valuesOfAllStringOutputParameters;
    }

    public int getDrsRpcClientVersion() {
        return drsRpcClientVersion;
    }

    public void setDrsRpcClientVersion(int drsRpcClientVersion) {
        this.drsRpcClientVersion = drsRpcClientVersion;
    }
    /**
     * Each call wraps a new holder, so bindings made for one request never carry over into
     * another.
     */
    public static DRSDataHolderBindWrapper createBindWrapper(int dataRequestId){
        return new DRSDataHolderBindWrapper(new DRSDataHolder(dataRequestId));
    }
}
