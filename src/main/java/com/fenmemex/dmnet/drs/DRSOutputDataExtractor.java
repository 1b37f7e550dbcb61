package com.fenmemex.dmnet.drs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Splits the holder's flat output arrays into one array per output name. process() must run before
 * the getters. The getters return null for unknown names, for names with zero values, and for
 * every name when process() returned early.
 */
public class DRSOutputDataExtractor
{
	DRSDataHolder drsDataHolder;
	
	private HashMap<String, String[]> stringValues = new HashMap<String, String[]>();
	
	private HashMap<String, int[]> intValues = new HashMap<String, int[]>();
	
	public DRSOutputDataExtractor(DRSDataHolder drsDataHolder)
	{
		this.drsDataHolder = drsDataHolder;
	}
	
	/**
	 * Checks to see if the output parameter name is present in the actual output parameters.
	 * @param outputParameterName
	 * @return
	 */
	public boolean IsOutputParameterPresent(String outputParameterName)
	{
		// Returns true for a name with zero values even though the getters return null for it.
		List<String> outputParameterNamesList = Arrays.asList(drsDataHolder.getActualOutputParameterNames());
		return outputParameterNamesList.contains(outputParameterName);
	}
	
	/**
	 * Retrieves int values for the given output parameter name. 
	 * @param outputParameterName
	 * @return
	 */
	public int[] getIntValues(String outputParameterName)
	{
		// Returns the stored array itself, so a caller's changes are seen by later calls.
		return intValues.get(outputParameterName);
	}
	
	/**
	 * Retrieves string values of the given output parameter name.
	 * @param outputParameterName
	 * @return
	 */
	public String[] getStringValues(String outputParameterName)
	{
		return stringValues.get(outputParameterName);
	}

	/**
	 * Returns true if overall result from the server is zero.
	 * @return
	 */
	public boolean isResultEmpty()
	{
		return (drsDataHolder.getOverAllResult() == 0);
	}
	
	/**
	 * Returns true if the overall result from the server is -1, i.e. the RPC request failed.
	 * @return
	 */
	public boolean hasRPCExecutionFailed()
	{
		return (drsDataHolder.getOverAllResult() == -1);
	}

	/**
	 * Extracts values from DRSDataHolder output. 
	 */
	public void process()
	{
		// A result of 0 or -1 leaves both maps empty.
		if(drsDataHolder.getOverAllResult() == 0 || drsDataHolder.getOverAllResult() == -1)
			return;
		
		String parameterName = "";
		
		int numberOfValuesForTheIntegerOutputParameter = 0;
		
		int numberOfValuesForTheStringOutputParameter = 0;
		
		int startIndex = 0;
		
		String[] actualOutputParameterNames = drsDataHolder.getActualOutputParameterNames();

		int[] numberOfValuesInEachOutputParameter = drsDataHolder.getNumberOfValuesInEachOutputParameter();
		
		int[] valuesOfAllIntegerOutputParameters = drsDataHolder.getValuesOfAllIntegerOutputParameters();
		
		int actualNumberOfIntegerOutputs = drsDataHolder.getActualNumberOfIntegerOutputs();
		
		int actualNumberOfStringOutputs = drsDataHolder.getActualNumberOfStringOutputs();
		
		String valuesOfAllStringOutputParameters[] = drsDataHolder.getValuesOfAllStringOutputParameters();
		
		//extract the integer values first
		for(int i = 0; i<actualNumberOfIntegerOutputs;i++)
		{
			// The start index is advanced by the previous parameter's count. Example: counts [2,3]
			// take positions 0..1 and 2..4.
			startIndex += numberOfValuesForTheIntegerOutputParameter;
			
			parameterName = actualOutputParameterNames[i];
			
			numberOfValuesForTheIntegerOutputParameter = numberOfValuesInEachOutputParameter[i];
			
			if(numberOfValuesForTheIntegerOutputParameter > 0)
			{
				int[] valuesOfIntegerOutputParameter = new int[numberOfValuesForTheIntegerOutputParameter];
				
				System.arraycopy(valuesOfAllIntegerOutputParameters, startIndex, valuesOfIntegerOutputParameter, 0, numberOfValuesForTheIntegerOutputParameter);
				
				intValues.put(parameterName, valuesOfIntegerOutputParameter);
			}
		}
		
		// String values live in their own flat array, so the offset restarts at 0. Names and
		// counts continue from index actualNumberOfIntegerOutputs, which requires integer outputs
		// to come first.
		startIndex = 0;
		
		//process the string values
		for(int i = actualNumberOfIntegerOutputs; i<actualNumberOfIntegerOutputs + actualNumberOfStringOutputs;i++)
		{
			startIndex += numberOfValuesForTheStringOutputParameter;
			
			parameterName = actualOutputParameterNames[i];
			
			numberOfValuesForTheStringOutputParameter = numberOfValuesInEachOutputParameter[i];
			
			if(numberOfValuesForTheStringOutputParameter > 0)
			{
				String valuesOfStringOutputParameters[] = new String[numberOfValuesForTheStringOutputParameter];
				
				System.arraycopy(valuesOfAllStringOutputParameters, startIndex, valuesOfStringOutputParameters, 0, numberOfValuesForTheStringOutputParameter);
				
				// If a name occurs twice, the later put replaces the earlier values.
				stringValues.put(parameterName, valuesOfStringOutputParameters);
			}
		}
	}
}
