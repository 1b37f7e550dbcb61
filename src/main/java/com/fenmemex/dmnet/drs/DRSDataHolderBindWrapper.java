package com.fenmemex.dmnet.drs;

/**
 * Binding keeps parallel arrays in the holder. Each input bind adds one entry to the input names
 * and one to the per-input value counts, at the same position. Its values go to the end of a flat
 * array for its type: one array holds all string values and one holds all int values. Names and
 * counts form a single list across both types, so a name's position alone does not tell which flat
 * array holds its values.
 */
public class DRSDataHolderBindWrapper
{
	/**
	 * A fresh holder is created so that binds work after the no-argument constructor.
	 */
	private DRSDataHolder dataHolder = new DRSDataHolder();

	/**
	 * Later binds append to the new holder's arrays. Nothing bound to the previous holder is
	 * carried over.
	 */
	public void setDataHolder(DRSDataHolder dataHolder)
	{
		this.dataHolder = dataHolder;
	}

	public DRSDataHolderBindWrapper() 
	{
		
	}
	
	/**
	 * A null holder is stored as given, and the first bind then throws NullPointerException.
	 */
	public DRSDataHolderBindWrapper(DRSDataHolder dataHolder)
	{
		this.dataHolder = dataHolder;
	}
	
	/**
	 * Get the DRSDataHolder that we are wrapping. 
	 * @return
	 */
	public DRSDataHolder getDataHolder()
	{
		return dataHolder;
	}
	
	/**
	 * Adds a new output parameter. It is responsibilty of caller to make sure that adding output parameters should follow the right order 
	 * i.e. Adding some String parameters first followed by adding rest of the Integer parameters or it can be vice-versa but in no case
	 * intermix the addition of Strings and Integers. This responsibilty lies with the caller of DRS remote call. 
	 * 
	 * When this method is called, the expected number of String or Integer output parameters (depending on clazz) is incremented by 1.
	 * @param key
	 * @param clazz
	 */
	public void bindOutput(String key, Class<?> clazz) 
	{
		// The class must be exactly String.class or Integer.class. Passing int.class or Long.class
		// throws with the holder unchanged.
		if(clazz == String.class)
		{
			dataHolder.setExpectedNumberOfStringOutputs(dataHolder.getExpectedNumberOfStringOutputs() + 1);
			// String and Integer output names share one list, so the order of calls is the only
			// record of which name has which type.
			addNewOutputParameterName(key);
		}
		
		else if(clazz == Integer.class)
		{
			dataHolder.setExpectedNumberOfIntegerOutputs(dataHolder.getExpectedNumberOfIntegerOutputs() + 1);
			addNewOutputParameterName(key);
		}
		
		else
		{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Adds new output parameters. It is responsibilty of caller to make sure that adding output parameters should follow the right order 
	 * i.e. Adding some String parameters first followed by adding rest of the Integer parameters or it can be vice-versa but in no case
	 * intermix the addition of Strings and Integers. This responsibilty lies with the caller of DRS remote call. 
	 * 
	 * When this method is called, the expected number of String or Integer output parameters (depending on clazz) is incremented by key.length.
	 * @param key
	 * @param clazz
	 */
	public void bindOutput(String[] key, Class<?> clazz) 
	{
		if(clazz == String.class)
		{
			// An empty key array leaves the count unchanged and adds no names. A null array throws
			// before anything is changed.
			dataHolder.setExpectedNumberOfStringOutputs(dataHolder.getExpectedNumberOfStringOutputs() + key.length);
			for(int i = 0; i<key.length; i++)
				addNewOutputParameterName(key[i]);
		}
		
		else if(clazz == Integer.class)
		{
			dataHolder.setExpectedNumberOfIntegerOutputs(dataHolder.getExpectedNumberOfIntegerOutputs() + key.length);
			for(int i = 0; i<key.length; i++)
				addNewOutputParameterName(key[i]);
		}
		
		else
		{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Adds a new input parameter. It is responsibilty of caller to make sure that adding input parameters should follow the right order 
	 * i.e. Adding some String parameters first followed by adding rest of the Integer parameters or it can be vice-versa but in no case
	 * intermix the addition of Strings and Integers. This responsibilty lies with the caller of DRS remote call. 
	 * 
	 * When this method is called, number of String input parameters is incremented by 1.
	 * 
	 * @param key
	 * @param value
	 */
	public void bindInputValue(String key, String value)
	{
		// The count, the value count and the name are appended before the value itself. Entry i of
		// the names and entry i of the per-input counts always describe the same input.
		incNumberOfStrInputs();
		
		addNumberOfValuesForNewInputParameter(1);
		
		addNewInputParameterName(key);
		
		String[] curValsOfAllStrInputs = dataHolder.getValuesOfAllStringInputParameters();
		
		String[] destValsOfAllStrInputs = null;
		
		// A null array and an empty array are treated alike. Every append copies the whole array,
		// so n binds copy about n²/2 elements in total.
		if(curValsOfAllStrInputs != null && curValsOfAllStrInputs.length > 0)
		{
			destValsOfAllStrInputs = new String[curValsOfAllStrInputs.length + 1];
			
			System.arraycopy(curValsOfAllStrInputs, 0, destValsOfAllStrInputs, 0, curValsOfAllStrInputs.length);
			
			destValsOfAllStrInputs[destValsOfAllStrInputs.length - 1] = value;
		}
		
		else
		{
			destValsOfAllStrInputs = new String[]{value};
		}
		
		dataHolder.setValuesOfAllStringInputParameters(destValsOfAllStrInputs);
	}
	
	/**
	 * Adds a new input parameter which can have one or more values. It is responsibilty of caller to make sure 
	 * that adding input parameters should follow the right order.
	 * i.e. Adding some String parameters first followed by adding rest of the Integer parameters or it can be vice-versa but in no case
	 * intermix the addition of Strings and Integers. This responsibilty lies with the caller of DRS remote call. 
	 * 
	 * When this method is called the following are updated:
	 *   (a) Number of String input parameters is incremented by 1.
	 *   (b) The input parameter name is added to the list of input parameter names 
	 *   (c) Each input value is added to the list of values of all string input parameters  
	 * @param key
	 * @param value
	 */
	public void bindInputValue(String key, String[] value)
	{
		incNumberOfStrInputs();
		
		// A null array throws here, after the string input count has already been incremented.
		addNumberOfValuesForNewInputParameter(value.length);
		
		addNewInputParameterName(key);

		String[] curValsOfAllStrInputs = dataHolder.getValuesOfAllStringInputParameters();
		
		String[] destValsOfAllStrInputs = null;
		
		if(curValsOfAllStrInputs != null && curValsOfAllStrInputs.length > 0)
		{
			// Example: with existing values ["a","b"], binding ["c"] gives ["a","b","c"] and
			// appends a count of 1.
			destValsOfAllStrInputs = new String[curValsOfAllStrInputs.length + value.length];
			
			System.arraycopy(curValsOfAllStrInputs, 0, destValsOfAllStrInputs, 0, curValsOfAllStrInputs.length);
			
			System.arraycopy(value, 0, destValsOfAllStrInputs, curValsOfAllStrInputs.length, value.length);
		}
		
		else
		{
			destValsOfAllStrInputs = new String[value.length];
			
			System.arraycopy(value, 0, destValsOfAllStrInputs, 0, value.length);
		}
		
		dataHolder.setValuesOfAllStringInputParameters(destValsOfAllStrInputs);
	}
	
	/**
	 * Any Number is narrowed with intValue(). A Double of 3.9 becomes 3, and a Long of 4294967301
	 * (2^32+5) becomes 5. A null value throws only after the count, value count and name have been
	 * appended.
	 */
	public <T extends Number> void bindInputValue(String key, T value)
	{
		incNumberOfIntInputs();
		
		addNumberOfValuesForNewInputParameter(1);
		
		addNewInputParameterName(key);
		
		int[] curValsOfAllIntInput = dataHolder.getValuesOfAllIntegerInputParameters();
		
		int[] destValsOfAllIntInput = null;
		
		if(curValsOfAllIntInput != null && curValsOfAllIntInput.length > 0)
		{
			destValsOfAllIntInput = new int[curValsOfAllIntInput.length + 1];
			
			System.arraycopy(curValsOfAllIntInput, 0, destValsOfAllIntInput, 0, curValsOfAllIntInput.length);
			
			destValsOfAllIntInput[destValsOfAllIntInput.length - 1] = value.intValue();
		}
		
		else
		{
			destValsOfAllIntInput = new int[] {value.intValue()};
		}
		
		dataHolder.setValuesOfAllIntegerInputParameters(destValsOfAllIntInput);
	}
	
	/**
	 * Adds a new input parameter. It is responsibilty of caller to make sure that adding input parameters should follow the right order 
	 * i.e. Adding some String parameters first followed by adding rest of the Integer parameters or it can be vice-versa but in no case
	 * intermix the addition of Strings and Integers. This responsibilty lies with the caller of DRS remote call. 
	 * 
	 *  When this method is called, the following values are updated: 
	 *    (a) Number of Integer input parameter is incremented by 1.
	 *    (b) New input parameter's name is added to the list of input parameter names  
	 *    (c) New input parameter's value are added to the list of values of ALL integer input parameters
	 *    (d) New input parameter's number of values are added 
	 *    
	 * @param key
	 * @param value
	 */
	public <T extends Number> void bindInputValue(String key, T[] value)
	{
		incNumberOfIntInputs();
		
		addNumberOfValuesForNewInputParameter(value.length);
		
		addNewInputParameterName(key);
		
		int[] curValsOfAllIntInput = dataHolder.getValuesOfAllIntegerInputParameters();
		
		int[] destValsOfAllIntInputs = null;
		// All values are converted before the flat int array is replaced. A null element therefore
		// leaves that array unchanged, but the count, value count and name are already appended.
		int[] inputs = new int[value.length];
		for(int i = 0; i<value.length; i++)
		{
			inputs[i] = value[i].intValue();
		}
		
		if(curValsOfAllIntInput != null && curValsOfAllIntInput.length > 0)
		{
			destValsOfAllIntInputs = new int[curValsOfAllIntInput.length + inputs.length];
			
			System.arraycopy(curValsOfAllIntInput, 0, destValsOfAllIntInputs, 0, curValsOfAllIntInput.length);
			
			System.arraycopy(inputs, 0, destValsOfAllIntInputs, curValsOfAllIntInput.length, inputs.length);
		}
		
		else
		{
			destValsOfAllIntInputs = new int[inputs.length];
			
			System.arraycopy(inputs, 0, destValsOfAllIntInputs, 0, inputs.length);
		}
		
		dataHolder.setValuesOfAllIntegerInputParameters(destValsOfAllIntInputs);
		
	}
	
	
	
	/*
	 * **************************************************************************************************** *** 
	 * Private methods ******************************************************************************************* 
	 * ****************************************************************************************************
	 */
	
	/**
	 * Updates the number of string inputs. 
	 */
	private void incNumberOfStrInputs()
	{
		int numberOfStrInputs = dataHolder.getNumberOfStringInputs();
		
		dataHolder.setNumberOfStringInputs( numberOfStrInputs + 1 );
	}
	
	/**
	 * Updates the number of Integer inputs. 
	 */
	private void incNumberOfIntInputs()
	{
		int numberOfIntInputs = dataHolder.getNumberOfIntegerInputs();
		
		dataHolder.setNumberOfIntegerInputs( numberOfIntInputs + 1 );
	}
	
	
	
	/**
	 * Adds a new input parameter name to the list of input parameters. 
	 * @param key
	 */
	private void addNewInputParameterName(String key) 
	{
		// A null or empty existing array both start a new one-element array.
		String[] curInputParameterNames = dataHolder.getInputParameterNames();
		
		String[] destInputParameterNames = null;
		
		if(curInputParameterNames != null && curInputParameterNames.length > 0)
		{
			destInputParameterNames = new String[curInputParameterNames.length + 1];
			
			System.arraycopy(curInputParameterNames, 0, destInputParameterNames, 0, curInputParameterNames.length);
			
			destInputParameterNames[destInputParameterNames.length - 1] = key;
		}
		
		else
		{
			destInputParameterNames = new String[]{key};
		}
		
		dataHolder.setInputParameterNames(destInputParameterNames);
	}

	/**
	 * Adds the new output parameter name to the list of existing outputs parameters 
	 * @param key
	 */
	private void addNewOutputParameterName(String key) 
	{
		String[] curOutputParameterNames = dataHolder.getOutputParameterNames();
		 
		String[] destOutputParameterNames = null;
		
		if(curOutputParameterNames != null && curOutputParameterNames.length > 0)
		{
			destOutputParameterNames = new String[curOutputParameterNames.length + 1];
			
			System.arraycopy(curOutputParameterNames, 0, destOutputParameterNames, 0, curOutputParameterNames.length);
			
			destOutputParameterNames[destOutputParameterNames.length - 1] = key;
		}
		
		else
		{
			destOutputParameterNames = new String[]{key};
		}
		
		dataHolder.setOutputParameterNames(destOutputParameterNames);
	}

	/**
	 * Updates the number of values for the newly added input parameter. 
	 * @param length
	 */
	private void addNumberOfValuesForNewInputParameter(int length)
	{
		// Records how many values the new input occupies in its type's flat array. An empty value
		// array records 0.
		int[] curNbrOfValsInInputs = dataHolder.getNumberOfValuesInEachInputParameter();
		
		int[] destNbrOfValsInInputs = null;
		
		if(curNbrOfValsInInputs != null && curNbrOfValsInInputs.length > 0)
		{
			destNbrOfValsInInputs = new int[curNbrOfValsInInputs.length + 1];
			
			System.arraycopy(curNbrOfValsInInputs, 0, destNbrOfValsInInputs, 0, curNbrOfValsInInputs.length);
			
			destNbrOfValsInInputs[destNbrOfValsInInputs.length - 1] = length;
		}
		
		else
		{
			destNbrOfValsInInputs = new int[]{length};
		}
		
		dataHolder.setNumberOfValuesInEachInputParameter(destNbrOfValsInInputs);
	}

	
}
